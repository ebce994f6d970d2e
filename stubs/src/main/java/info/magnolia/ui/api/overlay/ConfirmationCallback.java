/* Stand-in for the host CMS API (not the real host): answer of a confirmation prompt. */
package info.magnolia.ui.api.overlay;

public interface ConfirmationCallback {

    void onSuccess();

    void onCancel();
}
