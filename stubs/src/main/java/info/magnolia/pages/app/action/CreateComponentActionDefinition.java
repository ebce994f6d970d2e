/* Stand-in for the host CMS API (not the real host): definition of the action adding a component to an area. */
package info.magnolia.pages.app.action;

import info.magnolia.ui.api.action.ConfiguredActionDefinition;

public class CreateComponentActionDefinition extends ConfiguredActionDefinition {
}
