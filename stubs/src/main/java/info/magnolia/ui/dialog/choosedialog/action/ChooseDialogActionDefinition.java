/* Stand-in for the host CMS API (not the real host): definition of a choose dialog's action: it reports success, as "commit". */
package info.magnolia.ui.dialog.choosedialog.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class ChooseDialogActionDefinition extends ConfiguredActionDefinition {

    public boolean isCallSuccess() {
        return true;
    }

    public String getSuccessActionName() {
        return "commit";
    }
}
