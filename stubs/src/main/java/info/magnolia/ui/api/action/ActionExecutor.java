/* Stand-in for the host CMS API (not the real host): runs actions by name; the plug-in only passes it along. */
package info.magnolia.ui.api.action;

public interface ActionExecutor {
}
