/* Stand-in for the host CMS API (not the real host): a Vaadin item over a JCR node; its properties are written (as text) by applyChanges. */
package info.magnolia.ui.vaadin.integration.jcr;

import info.magnolia.jcr.RuntimeRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import com.vaadin.v7.data.Property;

/**
 * A property asked for is read from the node (a multi-valued one as a list of strings) unless added before.
 * "jcrName" is the name of a new node and never written; a collection is written as a multi-valued property.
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
        Node node = getStoredNode();
        try {
            if (!properties.containsKey(id) && node != null && node.hasProperty(id.toString())) {
                javax.jcr.Property stored = node.getProperty(id.toString());
                if (stored.isMultiple()) {
                    List<String> values = new ArrayList<>();
                    for (Value value : stored.getValues()) {
                        values.add(value.getString());
                    }
                    properties.put(id, new DefaultProperty<>(Collection.class, values));
                } else {
                    properties.put(id, new DefaultProperty<>(String.class, stored.getString()));
                }
            }
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
        return properties.get(id);
    }

    /**
     * The node whose properties the item reads.
     */
    protected Node getStoredNode() {
        return getJcrItem();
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
            if (value instanceof Collection) {
                node.setProperty(entry.getKey().toString(), ((Collection<?>) value).stream().map(Object::toString).toArray(String[]::new));
            } else if (!JCR_NAME.equals(entry.getKey())) {
                node.setProperty(entry.getKey().toString(), value == null ? null : value.toString());
            }
        }
        return node;
    }
}
