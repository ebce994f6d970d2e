/* Stand-in for the host CMS API (not the real host): a Vaadin item over a JCR node; the properties added to it are written (as text) by applyChanges. */
package info.magnolia.ui.vaadin.integration.jcr;

import info.magnolia.jcr.RuntimeRepositoryException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import com.vaadin.v7.data.Property;

/**
 * Nothing is read from the node: the item holds the properties added to it. "jcrName" is the name of a new node and never written.
 */
public class JcrNodeAdapter extends JcrItemAdapter {

    static final String JCR_NAME = "jcrName";

    private final Node node;
    private final Map<Object, Property<?>> properties = new LinkedHashMap<>();

    public JcrNodeAdapter(Node node) {
        this.node = node;
    }

    @Override
    public Node getJcrItem() {
        return node;
    }

    public String getWorkspace() {
        return getItemId().getWorkspace();
    }

    @Override
    public JcrItemId getItemId() {
        try {
            return JcrItemUtil.getItemId(getJcrItem());
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }

    @Override
    public Property<?> getItemProperty(Object id) {
        return properties.get(id);
    }

    @Override
    public Collection<?> getItemPropertyIds() {
        return properties.keySet();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public boolean addItemProperty(Object id, Property property) {
        properties.put(id, property);
        return true;
    }

    @Override
    public boolean removeItemProperty(Object id) {
        return properties.remove(id) != null;
    }

    /**
     * Writes the properties to the node (without saving) and returns it.
     */
    public Node applyChanges() throws RepositoryException {
        Node node = getJcrItem();
        for (Map.Entry<Object, Property<?>> entry : properties.entrySet()) {
            Object value = entry.getValue().getValue();
            if (!JCR_NAME.equals(entry.getKey())) {
                node.setProperty(entry.getKey().toString(), value == null ? null : value.toString());
            }
        }
        return node;
    }
}
