/* Stand-in for the host CMS API (not the real host): opens a form dialog on an item and closes it. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.form.EditorCallback;

import com.vaadin.v7.data.Item;

public interface FormDialogPresenter {

    View start(Item item, String dialogId, UiContext uiContext, EditorCallback callback);

    void closeDialog();
}
