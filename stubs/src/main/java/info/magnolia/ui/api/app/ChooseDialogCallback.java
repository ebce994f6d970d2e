/* Stand-in for the host CMS API (not the real host): result of a choose dialog. */
package info.magnolia.ui.api.app;

public interface ChooseDialogCallback {

    void onItemChosen(String actionName, Object itemId);

    void onCancel();
}
