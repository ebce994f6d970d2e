/* Stand-in for the host CMS API (not the real host): ends a choose dialog: the first selected item is chosen (or the dialog cancelled), then it closes. */
package info.magnolia.ui.dialog.choosedialog.action;

import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;

import java.util.Set;

public class ChooseDialogAction extends AbstractAction<ChooseDialogActionDefinition> {

    private final ChooseDialogPresenter presenter;
    private final ChooseDialogCallback callback;
    private final Set<Object> selected;

    public ChooseDialogAction(ChooseDialogPresenter presenter, ChooseDialogActionDefinition definition, ChooseDialogCallback callback, Set<Object> selected) {
        super(definition);
        this.presenter = presenter;
        this.callback = callback;
        this.selected = selected;
    }

    @Override
    public void execute() throws ActionExecutionException {
        if (getDefinition().isCallSuccess()) {
            callback.onItemChosen(getDefinition().getSuccessActionName(), selected == null || selected.isEmpty() ? null : selected.iterator().next());
        } else {
            callback.onCancel();
        }
        presenter.closeDialog();
    }
}
