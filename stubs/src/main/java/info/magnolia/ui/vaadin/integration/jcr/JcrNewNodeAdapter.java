/* Stand-in for the host CMS API (not the real host): an item for a node still to be created under a parent. */
package info.magnolia.ui.vaadin.integration.jcr;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import com.vaadin.v7.data.Property;

/**
 * Until applyChanges, getJcrItem is the parent. The first applyChanges adds the node, named after the "jcrName"
 * property ("untitled" without it; a number is appended while the name is taken), then writes the properties.
 */
public class JcrNewNodeAdapter extends JcrNodeAdapter {

    private final String nodeType;
    private Node created;

    public JcrNewNodeAdapter(Node parentNode, String nodeType) {
        super(parentNode);
        this.nodeType = nodeType;
    }

    @Override
    public Node getJcrItem() {
        return created != null ? created : super.getJcrItem();
    }

    @Override
    protected Node getStoredNode() {
        return created;
    }

    @Override
    public Node applyChanges() throws RepositoryException {
        if (created == null) {
            Node parent = super.getJcrItem();
            Property<?> name = getItemProperty(JCR_NAME);
            String base = name == null ? "untitled" : name.getValue().toString();
            String candidate = base;
            for (int i = 0; parent.hasNode(candidate); i++) {
                candidate = base + i;
            }
            created = parent.addNode(candidate, nodeType);
        }
        return super.applyChanges();
    }
}
