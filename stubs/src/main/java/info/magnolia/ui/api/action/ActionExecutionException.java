/* Stand-in for the host CMS API (not the real host): an action failed. */
package info.magnolia.ui.api.action;

public class ActionExecutionException extends Exception {

    public ActionExecutionException(String message) {
        super(message);
    }

    public ActionExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActionExecutionException(Throwable cause) {
        super(cause);
    }
}
