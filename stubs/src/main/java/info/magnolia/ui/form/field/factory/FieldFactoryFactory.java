/* Stand-in for the host CMS API (not the real host): finds and makes the field factory for a field definition. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

/**
 * For the definition's class and then each superclass: a registered factory class, else a field type configured
 * at /modules/{module}/fieldTypes/{type} with definitionClass and factoryClass properties (config workspace).
 * The factory is made with the definition followed by the given parameters.
 */
@Singleton
public class FieldFactoryFactory {

    private final ComponentProvider componentProvider;
    private final Map<Class<?>, Class<?>> factories = new ConcurrentHashMap<>();

    @Inject
    public FieldFactoryFactory(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
        register(SelectFieldDefinition.class, SelectFieldFactory.class);
    }

    public void register(Class<? extends FieldDefinition> definitionClass, Class<? extends FieldFactory> factoryClass) {
        factories.put(definitionClass, factoryClass);
    }

    public FieldFactory createFieldFactory(FieldDefinition definition, Object... parameters) {
        Object[] arguments = new Object[parameters.length + 1];
        arguments[0] = definition;
        System.arraycopy(parameters, 0, arguments, 1, parameters.length);
        return (FieldFactory) componentProvider.newInstance(findFactoryClass(definition.getClass()), arguments);
    }

    private Class<?> findFactoryClass(Class<?> definitionClass) {
        for (Class<?> type = definitionClass; type != null && type != Object.class; type = type.getSuperclass()) {
            Class<?> factoryClass = factories.get(type);
            if (factoryClass == null) {
                factoryClass = configured(type);
            }
            if (factoryClass != null) {
                return factoryClass;
            }
        }
        throw new IllegalArgumentException("No field factory for " + definitionClass.getName());
    }

    private Class<?> configured(Class<?> definitionClass) {
        try {
            Session session = MgnlContext.getJCRSession("config");
            if (!session.nodeExists("/modules")) {
                return null;
            }
            for (NodeIterator modules = session.getNode("/modules").getNodes(); modules.hasNext(); ) {
                Node module = modules.nextNode();
                if (!module.hasNode("fieldTypes")) {
                    continue;
                }
                for (NodeIterator types = module.getNode("fieldTypes").getNodes(); types.hasNext(); ) {
                    Node type = types.nextNode();
                    String factoryClass = PropertyUtil.getString(type, "factoryClass", null);
                    if (definitionClass.getName().equals(PropertyUtil.getString(type, "definitionClass", null)) && factoryClass != null) {
                        Class<?> found = Class.forName(factoryClass, true, Thread.currentThread().getContextClassLoader());
                        factories.put(definitionClass, found);
                        return found;
                    }
                }
            }
        } catch (Exception e) {
            // no context, no repository or a bad class name: not configured
        }
        return null;
    }
}
