/* Stand-in for the host CMS API (not the real host): validates an editor's form. */
package info.magnolia.ui.form;

public interface EditorValidator {

    boolean isValid();

    void showValidation(boolean visible);
}
