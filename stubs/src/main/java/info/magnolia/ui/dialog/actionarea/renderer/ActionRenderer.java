/* Stand-in for the host CMS API (not the real host): renders one action of an action area. */
package info.magnolia.ui.dialog.actionarea.renderer;

import info.magnolia.ui.api.action.ActionDefinition;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.dialog.actionarea.ActionListener;

public interface ActionRenderer {

    View start(ActionDefinition definition, ActionListener listener);
}
