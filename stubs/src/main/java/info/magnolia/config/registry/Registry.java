/* Stand-in for the host CMS API (not the real host): definitions by id. */
package info.magnolia.config.registry;

public interface Registry<T> {

    DefinitionProvider<T> getProvider(String id) throws NoSuchDefinitionException;

    class NoSuchDefinitionException extends RuntimeException {
        public NoSuchDefinitionException(String id) {
            super("No definition registered under id [" + id + "]");
        }
    }

    class InvalidDefinitionException extends RuntimeException {
    }
}
