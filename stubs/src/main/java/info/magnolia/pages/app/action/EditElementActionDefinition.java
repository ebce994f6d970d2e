/* Stand-in for the host CMS API (not the real host): definition of the action editing a page element in its dialog. */
package info.magnolia.pages.app.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class EditElementActionDefinition extends ConfiguredActionDefinition {
}
