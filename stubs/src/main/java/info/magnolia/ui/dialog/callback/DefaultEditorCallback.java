/* Stand-in for the host CMS API (not the real host): closes the dialog when its editor ends. */
package info.magnolia.ui.dialog.callback;

import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.form.EditorCallback;

public class DefaultEditorCallback implements EditorCallback {

    private final FormDialogPresenter presenter;

    public DefaultEditorCallback(FormDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(String actionName) {
        presenter.closeDialog();
    }

    @Override
    public void onCancel() {
        presenter.closeDialog();
    }
}
