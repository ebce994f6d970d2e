/* Stand-in for the host CMS API (not the real host): hands out one registered definition. */
package info.magnolia.config.registry;

public interface DefinitionProvider<T> {

    T get();
}
