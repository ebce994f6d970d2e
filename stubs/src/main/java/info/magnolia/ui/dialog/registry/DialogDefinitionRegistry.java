/* Stand-in for the host CMS API (not the real host): the form dialog definitions by id; none are registered here, the plug-in only passes it along. */
package info.magnolia.ui.dialog.registry;

public class DialogDefinitionRegistry {
}
