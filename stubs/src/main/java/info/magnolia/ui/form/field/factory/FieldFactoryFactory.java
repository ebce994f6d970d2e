/* Stand-in for the host CMS API (not the real host): finds and makes the field factory for a field definition. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.form.field.definition.DateFieldDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldDefinition;
import info.magnolia.ui.form.field.definition.TextFieldDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.jackrabbit.commons.JcrUtils;

/**
 * For the definition's class and then each superclass: a built-in factory class, else a field type configured
 * at /modules/{module}/fieldTypes/{type} with definitionClass and factoryClass properties (config workspace).
 * The factory is made with the definition followed by the given parameters.
 */
@Singleton
public class FieldFactoryFactory {

    private final ComponentProvider componentProvider;
    private final Map<Class<?>, Class<?>> factories = new ConcurrentHashMap<>(Map.of(
            SelectFieldDefinition.class, SelectFieldFactory.class, TextFieldDefinition.class, TextFieldFactory.class, DateFieldDefinition.class, DateFieldFactory.class,
            MultiValueFieldDefinition.class, MultiValueFieldFactory.class));

    @Inject
    public FieldFactoryFactory(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    public FieldFactory createFieldFactory(FieldDefinition definition, Object... parameters) {
        for (Class<?> type = definition.getClass(); type != Object.class; type = type.getSuperclass()) {
            Class<?> factoryClass = factories.computeIfAbsent(type, this::configured);
            if (factoryClass != null) {
                return (FieldFactory) componentProvider.newInstance(factoryClass, ArrayUtils.addFirst(parameters, definition));
            }
        }
        throw new IllegalArgumentException("No field factory for " + definition.getClass().getName());
    }

    private Class<?> configured(Class<?> definitionClass) {
        try {
            for (Node module : JcrUtils.getChildNodes(MgnlContext.getJCRSession("config").getNode("/modules"))) {
                if (module.hasNode("fieldTypes")) {
                    for (Node type : JcrUtils.getChildNodes(module.getNode("fieldTypes"))) {
                        if (definitionClass.getName().equals(PropertyUtil.getString(type, "definitionClass", null))) {
                            return Class.forName(PropertyUtil.getString(type, "factoryClass", null), true, Thread.currentThread().getContextClassLoader());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no context, no repository or a bad class name: not configured
        }
        return null;
    }
}
