/* Stand-in for the host CMS API (not the real host): unchecked wrapper of a RepositoryException. */
package info.magnolia.jcr;

public class RuntimeRepositoryException extends RuntimeException {

    public RuntimeRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeRepositoryException(Throwable cause) {
        super(cause);
    }
}
