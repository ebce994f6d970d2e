/* Stand-in for the host CMS API (not the real host): definition of the action changing a component's template through a dialog. */
package info.magnolia.pages.app.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class ChangeComponentTemplateActionDefinition extends ConfiguredActionDefinition {

    private String dialogName;

    public String getDialogName() {
        return dialogName;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }
}
