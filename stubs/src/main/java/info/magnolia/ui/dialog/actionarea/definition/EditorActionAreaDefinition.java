/* Stand-in for the host CMS API (not the real host): configuration of an editor's action area; the plug-in only passes it along. */
package info.magnolia.ui.dialog.actionarea.definition;

public class EditorActionAreaDefinition {
}
