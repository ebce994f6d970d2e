/* Stand-in for the host CMS API (not the real host): runs a dialog's actions: makes the action class with its definition and the arguments, then executes it. */
package info.magnolia.ui.dialog.actionarea;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ActionExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

public class DialogActionExecutor implements ActionExecutor {

    private final ComponentProvider componentProvider;
    private final Map<String, ActionDefinition> actions = new LinkedHashMap<>();

    @Inject
    public DialogActionExecutor(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    public void setActions(Iterable<ActionDefinition> definitions) {
        actions.clear();
        for (ActionDefinition definition : definitions) {
            actions.put(definition.getName(), definition);
        }
    }

    @Override
    public ActionDefinition getActionDefinition(String actionName) {
        return actions.get(actionName);
    }

    @Override
    public void execute(String actionName, Object... args) throws ActionExecutionException {
        ActionDefinition definition = getActionDefinition(actionName);
        if (definition == null || definition.getImplementationClass() == null) {
            throw new ActionExecutionException("No action named " + actionName);
        }
        Object[] arguments = new Object[args.length + 1];
        arguments[0] = definition;
        System.arraycopy(args, 0, arguments, 1, args.length);
        Object action;
        try {
            action = componentProvider.newInstance(definition.getImplementationClass(), arguments);
        } catch (RuntimeException e) {
            throw new ActionExecutionException("Cannot create action " + actionName, e);
        }
        ((AbstractAction<?>) action).execute();
    }
}
