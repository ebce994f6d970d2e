package info.magnolia.personalization.preview.ui.field.personaswitcher;

import com.vaadin.v7.ui.ComboBox;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.jcr.util.PropertyUtil;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Field whose value is the path of a persona of the "personas" workspace; folders are walked, every other node
 * is a persona, shown by its title or else its name.
 */
public class PersonaSwitcher extends ComboBox {

    private static final Logger log = LoggerFactory.getLogger(PersonaSwitcher.class);

    public PersonaSwitcher() {
        addStyleName("persona-switcher");
        try {
            addPersonas(MgnlContext.getJCRSession("personas").getRootNode());
        } catch (RepositoryException e) {
            log.error("Cannot read personas", e);
        }
    }

    private void addPersonas(Node parent) throws RepositoryException {
        for (Node node : NodeUtil.getNodes(parent)) {
            if (NodeUtil.isNodeType(node, "mgnl:folder")) {
                addPersonas(node);
            } else {
                addItem(node.getPath());
                setItemCaption(node.getPath(), PropertyUtil.getString(node, "title", node.getName()));
            }
        }
    }
}
