/* Stand-in for the host CMS API (not the real host): rendering failed. */
package info.magnolia.rendering.engine;

public class RenderException extends Exception {

    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
