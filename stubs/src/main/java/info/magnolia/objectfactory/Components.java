/* Stand-in for the host CMS API (not the real host): static access to the component provider. */
package info.magnolia.objectfactory;

import info.magnolia.module.ModuleManager;

public final class Components {

    private static ComponentProvider provider;

    private Components() {
    }

    public static synchronized ComponentProvider getComponentProvider() {
        if (provider == null) {
            provider = new GuiceComponentProvider(ModuleManager.getComponentMappings());
        }
        return provider;
    }

    public static synchronized void setComponentProvider(ComponentProvider componentProvider) {
        provider = componentProvider;
    }

    public static <T> T getComponent(Class<T> type) {
        return getComponentProvider().getComponent(type);
    }

    public static <T> T newInstance(Class<T> type, Object... parameters) {
        return getComponentProvider().newInstance(type, parameters);
    }
}
