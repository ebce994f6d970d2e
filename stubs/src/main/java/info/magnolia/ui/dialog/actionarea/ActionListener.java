/* Stand-in for the host CMS API (not the real host): told when an action of an editor is fired. */
package info.magnolia.ui.dialog.actionarea;

public interface ActionListener {

    void onActionFired(String actionName, Object... actionContextParams);
}
