/* Stand-in for the host CMS API (not the real host): base of the actions ending a choose dialog. */
package info.magnolia.ui.dialog.choosedialog.action;

import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;

import java.util.Set;

public abstract class ChooseDialogAction extends AbstractAction<ChooseDialogActionDefinition> {

    public ChooseDialogAction(ChooseDialogPresenter presenter, ChooseDialogActionDefinition definition, ChooseDialogCallback callback, Set<Object> selected) {
        super(definition);
    }
}
