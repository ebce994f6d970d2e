/* Stand-in for the host CMS API (not the real host): fills a bean's setters from a node's properties and child nodes. */
package info.magnolia.jcr.node2bean;

import info.magnolia.objectfactory.Components;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The bean's class is the node's class property, else the requested type. Property x goes to setX, converted
 * to the setter's plain type; child x to setX as a nested bean (for a collection setter: its children, or for a
 * collection of strings: its property values), else each child of child xs to addX. Names without a matching
 * setter or adder are ignored. A bean with a name setter and no name property is named after its node.
 */
public class Node2BeanProcessor {

    public Object toBean(Node node, Class<?> defaultType) throws Node2BeanException, RepositoryException {
        try {
            Class<?> type = node.hasProperty("class") ? Class.forName(node.getProperty("class").getString(), true, Thread.currentThread().getContextClassLoader()) : defaultType;
            Object bean = newInstance(type);
            Method name = findMethod(bean, "set", "name");
            if (name != null && !node.hasProperty("name")) {
                name.invoke(bean, node.getName());
            }
            return setProperties(bean, node);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new Node2BeanException("Cannot turn node " + node.getPath() + " into a bean", e);
        }
    }

    /**
     * Fills the given bean from the node's properties and child nodes, as toBean does, and returns it.
     */
    public Object setProperties(Object bean, Node node) throws Node2BeanException, RepositoryException {
        try {
            for (PropertyIterator properties = node.getProperties(); properties.hasNext(); ) {
                Property property = properties.nextProperty();
                Method setter = findMethod(bean, "set", property.getName());
                if (setter != null && !property.isMultiple() && isPlain(setter.getParameterTypes()[0])) {
                    setter.invoke(bean, convert(property.getString(), setter.getParameterTypes()[0]));
                }
            }
            for (NodeIterator children = node.getNodes(); children.hasNext(); ) {
                Node child = children.nextNode();
                Method setter = findMethod(bean, "set", child.getName());
                Method adder = findMethod(bean, "add", StringUtils.removeEnd(child.getName(), "s"));
                if (setter != null && !isPlain(setter.getParameterTypes()[0])) {
                    setter.invoke(bean, childValue(child, setter));
                } else if (setter == null && adder != null) {
                    for (Object element : toBeans(child, adder.getParameterTypes()[0])) {
                        adder.invoke(bean, element);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new Node2BeanException("Cannot fill a bean from node " + node.getPath(), e);
        }
    }

    private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
        try {
            return type.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            return Components.newInstance(type);
        }
    }

    private static Method findMethod(Object bean, String prefix, String name) {
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(prefix + StringUtils.capitalize(name)) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }

    private Object childValue(Node child, Method setter) throws Node2BeanException, RepositoryException {
        if (Collection.class.isAssignableFrom(setter.getParameterTypes()[0])) {
            ParameterizedType listType = (ParameterizedType) setter.getGenericParameterTypes()[0];
            Class<?> elementType = (Class<?>) listType.getActualTypeArguments()[0];
            return elementType == String.class ? values(child) : toBeans(child, elementType);
        }
        return toBean(child, setter.getParameterTypes()[0]);
    }

    private List<Object> toBeans(Node parent, Class<?> elementType) throws Node2BeanException, RepositoryException {
        List<Object> beans = new ArrayList<>();
        for (NodeIterator children = parent.getNodes(); children.hasNext(); ) {
            beans.add(toBean(children.nextNode(), elementType));
        }
        return beans;
    }

    private static List<String> values(Node node) throws RepositoryException {
        List<String> values = new ArrayList<>();
        for (PropertyIterator properties = node.getProperties(); properties.hasNext(); ) {
            Property property = properties.nextProperty();
            if (!property.getName().startsWith("jcr:")) {
                values.add(property.getString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        return type.isEnum() ? Enum.valueOf((Class<Enum>) type, value) : ConvertUtils.convert(value, type);
    }

    private static boolean isPlain(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || type == Class.class || type == Boolean.class || Number.class.isAssignableFrom(type);
    }
}
