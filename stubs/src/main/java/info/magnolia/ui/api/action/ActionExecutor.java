/* Stand-in for the host CMS API (not the real host): runs actions by name. */
package info.magnolia.ui.api.action;

public interface ActionExecutor {

    /**
     * Creates the named action with the definition and the given arguments, and executes it.
     */
    void execute(String actionName, Object... args) throws ActionExecutionException;

    ActionDefinition getActionDefinition(String actionName);
}
