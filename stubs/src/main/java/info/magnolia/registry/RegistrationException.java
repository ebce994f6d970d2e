/* Stand-in for the host CMS API (not the real host): nothing is registered under a key, or it cannot be provided. */
package info.magnolia.registry;

public class RegistrationException extends Exception {

    public RegistrationException(String message) {
        super(message);
    }

    public RegistrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
