/* Stand-in for the host CMS API (not the real host): a Vaadin item over a JCR node; property changes are kept until applyChanges. */
package info.magnolia.ui.vaadin.integration.jcr;

import info.magnolia.jcr.RuntimeRepositoryException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

import com.vaadin.v7.data.Property;

/**
 * Properties are read from the node when first asked for. Added, read and removed properties are written by
 * applyChanges; "jcrName" is the name of a new node and never written, nor are "jcr:" properties.
 */
public class JcrNodeAdapter extends JcrItemAdapter {

    public static final String JCR_NAME = "jcrName";

    private final Node node;
    private final Map<Object, Property> properties = new LinkedHashMap<>();
    private final Set<Object> removed = new HashSet<>();

    public JcrNodeAdapter(Node node) {
        this.node = node;
    }

    @Override
    public Node getJcrItem() {
        return node;
    }

    /**
     * True while the node does not exist yet, so nothing can be read from it.
     */
    protected boolean isNew() {
        return false;
    }

    @Override
    public boolean isNode() {
        return true;
    }

    @Override
    public String getWorkspace() {
        try {
            return getJcrItem().getSession().getWorkspace().getName();
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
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
    public Property getItemProperty(Object id) {
        if (removed.contains(id)) {
            return null;
        }
        Property property = properties.get(id);
        if (property == null && !isNew()) {
            try {
                Node node = getJcrItem();
                if (node.hasProperty(String.valueOf(id))) {
                    property = read(node.getProperty(String.valueOf(id)));
                    properties.put(id, property);
                }
            } catch (RepositoryException e) {
                throw new RuntimeRepositoryException(e);
            }
        }
        return property;
    }

    @Override
    public Collection<?> getItemPropertyIds() {
        Set<Object> ids = new LinkedHashSet<>();
        if (!isNew()) {
            try {
                for (PropertyIterator it = getJcrItem().getProperties(); it.hasNext(); ) {
                    String name = it.nextProperty().getName();
                    if (!name.startsWith("jcr:")) {
                        ids.add(name);
                    }
                }
            } catch (RepositoryException e) {
                throw new RuntimeRepositoryException(e);
            }
        }
        ids.addAll(properties.keySet());
        ids.removeAll(removed);
        return ids;
    }

    @Override
    public boolean addItemProperty(Object id, Property property) {
        properties.put(id, property);
        removed.remove(id);
        return true;
    }

    @Override
    public boolean removeItemProperty(Object id) {
        properties.remove(id);
        removed.add(id);
        return true;
    }

    @Override
    public Node applyChanges() throws RepositoryException {
        Node node = getJcrItem();
        for (Object id : removed) {
            if (node.hasProperty(String.valueOf(id))) {
                node.getProperty(String.valueOf(id)).remove();
            }
        }
        for (Map.Entry<Object, Property> entry : properties.entrySet()) {
            String name = String.valueOf(entry.getKey());
            if (!JCR_NAME.equals(name) && !name.startsWith("jcr:")) {
                write(node, name, entry.getValue().getValue());
            }
        }
        return node;
    }

    private static Property read(javax.jcr.Property property) throws RepositoryException {
        if (property.isMultiple()) {
            List<Object> values = new ArrayList<>();
            for (Value value : property.getValues()) {
                values.add(toObject(value));
            }
            return new DefaultProperty<List>(List.class, values);
        }
        Value value = property.getValue();
        return new DefaultProperty(typeOf(value.getType()), toObject(value));
    }

    private static Class<?> typeOf(int type) {
        switch (type) {
            case PropertyType.LONG: return Long.class;
            case PropertyType.DOUBLE: return Double.class;
            case PropertyType.BOOLEAN: return Boolean.class;
            case PropertyType.DATE: return Date.class;
            case PropertyType.DECIMAL: return BigDecimal.class;
            default: return String.class;
        }
    }

    private static Object toObject(Value value) throws RepositoryException {
        switch (value.getType()) {
            case PropertyType.LONG: return value.getLong();
            case PropertyType.DOUBLE: return value.getDouble();
            case PropertyType.BOOLEAN: return value.getBoolean();
            case PropertyType.DATE: return value.getDate().getTime();
            case PropertyType.DECIMAL: return value.getDecimal();
            default: return value.getString();
        }
    }

    private static void write(Node node, String name, Object value) throws RepositoryException {
        boolean multiple = value instanceof Collection;
        if (node.hasProperty(name) && (value == null || node.getProperty(name).isMultiple() != multiple)) {
            node.getProperty(name).remove();
        }
        if (value == null) {
            return;
        }
        ValueFactory factory = node.getSession().getValueFactory();
        if (multiple) {
            List<Value> values = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                if (element != null) {
                    values.add(toValue(factory, element));
                }
            }
            node.setProperty(name, values.toArray(new Value[0]));
        } else {
            node.setProperty(name, toValue(factory, value));
        }
    }

    private static Value toValue(ValueFactory factory, Object value) {
        if (value instanceof Value) {
            return (Value) value;
        } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            return factory.createValue(((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            return factory.createValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            return factory.createValue((Boolean) value);
        } else if (value instanceof BigDecimal) {
            return factory.createValue((BigDecimal) value);
        } else if (value instanceof Calendar) {
            return factory.createValue((Calendar) value);
        } else if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            return factory.createValue(calendar);
        }
        return factory.createValue(String.valueOf(value));
    }
}
