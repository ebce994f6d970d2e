/* Stand-in for the host CMS API (not the real host): definition of a choose dialog's action: report success (and under which name) or cancel. */
package info.magnolia.ui.dialog.choosedialog.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class ChooseDialogActionDefinition extends ConfiguredActionDefinition {

    private boolean callSuccess = true;
    private String successActionName = "commit";

    public ChooseDialogActionDefinition() {
        setImplementationClass(ChooseDialogAction.class);
    }

    public boolean isCallSuccess() {
        return callSuccess;
    }

    public void setCallSuccess(boolean callSuccess) {
        this.callSuccess = callSuccess;
    }

    public String getSuccessActionName() {
        return successActionName;
    }

    public void setSuccessActionName(String successActionName) {
        this.successActionName = successActionName;
    }
}
