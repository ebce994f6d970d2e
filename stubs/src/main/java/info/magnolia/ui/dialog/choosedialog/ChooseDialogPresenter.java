/* Stand-in for the host CMS API (not the real host): an open choose dialog. */
package info.magnolia.ui.dialog.choosedialog;

public interface ChooseDialogPresenter {

    void closeDialog();
}
