/* Stand-in for the host CMS API (not the real host): told when an editor (dialog) ends. */
package info.magnolia.ui.form;

public interface EditorCallback {

    void onSuccess(String actionName);

    void onCancel();
}
