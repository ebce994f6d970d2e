/* Stand-in for the host CMS API (not the real host): a sub-app's status bar; the plug-in only passes it along. */
package info.magnolia.ui.workbench;

public interface StatusBarView {
}
