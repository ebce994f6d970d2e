/* Stand-in for the host CMS API (not the real host): runs a dialog's actions: makes the action class with its definition and the arguments, then executes it. */
package info.magnolia.ui.dialog.actionarea;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.action.ActionExecutionException;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;

public class DialogActionExecutor {

    private final ComponentProvider componentProvider;

    @Inject
    public DialogActionExecutor(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    /**
     * None here: no dialog definitions (and so no configured actions) are registered.
     */
    public ActionDefinition getActionDefinition(String actionName) {
        return null;
    }

    public void execute(String actionName, Object... args) throws ActionExecutionException {
        ActionDefinition definition = getActionDefinition(actionName);
        if (definition == null) {
            throw new ActionExecutionException("No action named " + actionName);
        }
        ((AbstractAction<?>) componentProvider.newInstance(definition.getImplementationClass(), ArrayUtils.addFirst(args, definition))).execute();
    }
}
