/*
 * Resolves action names for dialogs: the select-variant action's name gets a definition this
 * executor holds itself, and every other name goes to the inherited lookup.
 */
package info.magnolia.personalization.ui.pages.dialog;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.personalization.ui.pages.action.SelectVariantForDialogAction;
import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.dialog.actionarea.DialogActionExecutor;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog action executor which also resolves the select-variant action definition.
 */
public class ComponentDialogActionExecutor extends DialogActionExecutor {

    /**
     * Created once per executor, so every lookup that matches gets this same instance.
     */
    private SelectVariantForDialogAction.Definition selectVariantActionDefinition = new SelectVariantForDialogAction.Definition();

    @Inject
    public ComponentDialogActionExecutor(ComponentProvider componentProvider) {
        super(componentProvider);
    }

    @Override
    public ActionDefinition getActionDefinition(String actionName) {
        // StringUtils.equals is null-safe, so a null actionName matches only when the definition's
        // name is also null.
        if (StringUtils.equals(selectVariantActionDefinition.getName(), actionName)) {
            return selectVariantActionDefinition;
        }
        return super.getActionDefinition(actionName);
    }
}
