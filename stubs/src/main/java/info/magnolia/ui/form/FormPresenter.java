/* Stand-in for the host CMS API (not the real host): builds a dialog's form; the plug-in only passes it along. */
package info.magnolia.ui.form;

public class FormPresenter {
}
