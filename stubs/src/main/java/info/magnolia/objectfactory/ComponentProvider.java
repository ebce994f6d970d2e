/* Stand-in for the host CMS API (not the real host): creates and hands out components. */
package info.magnolia.objectfactory;

public interface ComponentProvider {

    <T> T getComponent(Class<T> type);

    <T> T newInstance(Class<T> type, Object... parameters);

    <T> Class<? extends T> getImplementation(Class<T> type);
}
