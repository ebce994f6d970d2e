/* Stand-in for the host CMS API (not the real host): a task could not do its work. */
package info.magnolia.module.delta;

public class TaskExecutionException extends Exception {

    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
