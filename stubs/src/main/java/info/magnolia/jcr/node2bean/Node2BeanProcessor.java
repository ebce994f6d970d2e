/* Stand-in for the host CMS API (not the real host): fills a bean's setters from a node's properties and child nodes. */
package info.magnolia.jcr.node2bean;

import info.magnolia.objectfactory.Components;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Rules:
 * <ul>
 * <li>The bean's class is the node's {@code class} property, else the requested type.</li>
 * <li>A property or child named {@code x} (or {@code prefix:x}; {@code jcr:*} and {@code class} skipped)
 * goes to {@code setX(..)}; failing that, each child of child {@code xs} goes to {@code addX(..)}.</li>
 * <li>Property values are converted to the setter's type (text, numbers, booleans, enums, classes by name,
 * dates, arrays and collections of these); a property the setter's type cannot hold is ignored.</li>
 * <li>A child node becomes a nested bean; for an array, collection or map setter each of its children
 * becomes an element (map key: the child's name). Elements of plain types come from its properties.</li>
 * <li>Names without a matching setter or adder are ignored.</li>
 * </ul>
 */
public class Node2BeanProcessor {

    private static final Object SKIP = new Object();

    public Object toBean(Node node, Class<?> defaultType) throws Node2BeanException, RepositoryException {
        Class<?> type = defaultType;
        if (node.hasProperty("class")) {
            String className = node.getProperty("class").getString();
            try {
                type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                throw new Node2BeanException("Class " + className + " of node " + node.getPath() + " not found", e);
            }
        }
        Object bean = newInstance(type, node);
        PropertyIterator properties = node.getProperties();
        while (properties.hasNext()) {
            Property property = properties.nextProperty();
            String name = beanName(property.getName());
            Method setter = name == null ? null : findMethod(bean.getClass(), "set" + StringUtils.capitalize(name));
            Object value = setter == null ? SKIP : convert(property, setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0]);
            if (value != SKIP) {
                invoke(setter, bean, value, node);
            }
        }
        NodeIterator children = node.getNodes();
        while (children.hasNext()) {
            Node child = children.nextNode();
            String name = beanName(child.getName());
            if (name == null) {
                continue;
            }
            Method setter = findMethod(bean.getClass(), "set" + StringUtils.capitalize(name));
            Method adder = findMethod(bean.getClass(), "add" + StringUtils.capitalize(StringUtils.removeEnd(name, "s")));
            if (setter != null && !isPlain(setter.getParameterTypes()[0])) {
                invoke(setter, bean, childValue(child, setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0]), node);
            } else if (setter == null && adder != null) {
                for (Object element : elements(child, adder.getParameterTypes()[0]).values()) {
                    invoke(adder, bean, element, node);
                }
            }
        }
        return bean;
    }

    private Object newInstance(Class<?> type, Node node) throws Node2BeanException, RepositoryException {
        try {
            if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers()) && hasPublicNoArgConstructor(type)) {
                return type.getConstructor().newInstance();
            }
            return Components.newInstance(type);
        } catch (Exception e) {
            throw new Node2BeanException("Cannot create " + type.getName() + " for node " + node.getPath(), e);
        }
    }

    private static boolean hasPublicNoArgConstructor(Class<?> type) {
        try {
            type.getConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Bean property name of a JCR name: the part after the namespace prefix; null for jcr:*, rep:* and "class".
     */
    private static String beanName(String jcrName) {
        if (jcrName.startsWith("jcr:") || jcrName.startsWith("rep:") || "class".equals(jcrName)) {
            return null;
        }
        return StringUtils.substringAfter(jcrName, ":").isEmpty() ? jcrName : StringUtils.substringAfter(jcrName, ":");
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }

    private static void invoke(Method method, Object bean, Object value, Node node) throws Node2BeanException, RepositoryException {
        try {
            method.invoke(bean, value);
        } catch (Exception e) {
            throw new Node2BeanException("Cannot call " + method.getName() + " for node " + node.getPath(), e);
        }
    }

    private Object childValue(Node child, Class<?> type, Type genericType) throws Node2BeanException, RepositoryException {
        if (type.isArray()) {
            Collection<Object> values = elements(child, type.getComponentType()).values();
            Object array = Array.newInstance(type.getComponentType(), values.size());
            int i = 0;
            for (Object value : values) {
                Array.set(array, i++, value);
            }
            return array;
        }
        if (Map.class.isAssignableFrom(type)) {
            return elements(child, typeArgument(genericType, 1));
        }
        if (Collection.class.isAssignableFrom(type)) {
            Collection<Object> values = elements(child, typeArgument(genericType, 0)).values();
            return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>(values) : new ArrayList<>(values);
        }
        return toBean(child, type);
    }

    /**
     * Elements by name: the child's children as beans, or for plain element types its property values.
     */
    private Map<String, Object> elements(Node parent, Class<?> elementType) throws Node2BeanException, RepositoryException {
        Map<String, Object> elements = new LinkedHashMap<>();
        if (isPlain(elementType)) {
            PropertyIterator properties = parent.getProperties();
            while (properties.hasNext()) {
                Property property = properties.nextProperty();
                if (beanName(property.getName()) != null) {
                    elements.put(property.getName(), convert(property.getString(), elementType));
                }
            }
            return elements;
        }
        NodeIterator children = parent.getNodes();
        while (children.hasNext()) {
            Node child = children.nextNode();
            elements.put(child.getName(), toBean(child, elementType));
        }
        return elements;
    }

    /**
     * The property's value in the setter's type; SKIP when the type cannot hold it.
     */
    private Object convert(Property property, Class<?> type, Type genericType) throws RepositoryException, Node2BeanException {
        boolean many = type.isArray() || Collection.class.isAssignableFrom(type);
        Class<?> elementType = type.isArray() ? type.getComponentType() : many ? typeArgument(genericType, 0) : type;
        if (type == Calendar.class || type == Date.class) {
            return property.isMultiple() ? SKIP : type == Calendar.class ? property.getDate() : property.getDate().getTime();
        }
        if (!isPlain(elementType) && elementType != Object.class || property.isMultiple() && !many) {
            return SKIP;
        }
        if (!many) {
            return convert(property.getString(), type);
        }
        List<Object> list = new ArrayList<>();
        for (Value value : property.isMultiple() ? property.getValues() : new Value[]{property.getValue()}) {
            list.add(convert(value.getString(), elementType));
        }
        if (type.isArray()) {
            Object array = Array.newInstance(elementType, list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, list.get(i));
            }
            return array;
        }
        return Set.class.isAssignableFrom(type) ? new LinkedHashSet<>(list) : list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) throws Node2BeanException {
        try {
            if (type == Object.class || type == String.class) {
                return value;
            }
            if (type.isEnum()) {
                return Enum.valueOf((Class<Enum>) type, value);
            }
            if (type == Class.class) {
                return Class.forName(value, true, Thread.currentThread().getContextClassLoader());
            }
            return ConvertUtils.convert(value, type);
        } catch (Exception e) {
            throw new Node2BeanException("Cannot convert '" + value + "' to " + type.getName(), e);
        }
    }

    private static boolean isPlain(Class<?> type) {
        return type == String.class || type == Class.class || type.isPrimitive() || type.isEnum()
                || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Character.class;
    }

    /**
     * The raw class of a type argument of a generic collection or map type; Object when unknown.
     */
    private static Class<?> typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
            Type argument = arguments[Math.min(index, arguments.length - 1)];
            if (argument instanceof ParameterizedType) {
                argument = ((ParameterizedType) argument).getRawType();
            }
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }
}
