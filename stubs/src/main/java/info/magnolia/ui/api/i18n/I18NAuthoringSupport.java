/* Stand-in for the host CMS API (not the real host): the authoring-language service; the plug-in only passes it along. */
package info.magnolia.ui.api.i18n;

public class I18NAuthoringSupport {
}
