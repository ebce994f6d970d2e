/* Stand-in for the host CMS API (not the real host): definition of an action opening an edit dialog by name. */
package info.magnolia.ui.framework.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class OpenEditDialogActionDefinition extends ConfiguredActionDefinition {

    private String dialogName;

    public OpenEditDialogActionDefinition() {
        setImplementationClass(OpenEditDialogAction.class);
    }

    public String getDialogName() {
        return dialogName;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }
}
