/* Stand-in for the host CMS API (not the real host): makes the page editor's extensions; the plug-in only passes it along. */
package info.magnolia.pages.app.editor.extension;

public class ExtensionFactory {
}
