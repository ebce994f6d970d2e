/* Stand-in for the host CMS API (not the real host): definition of an action deleting the selected items. */
package info.magnolia.ui.framework.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class DeleteItemActionDefinition extends ConfiguredActionDefinition {
}
