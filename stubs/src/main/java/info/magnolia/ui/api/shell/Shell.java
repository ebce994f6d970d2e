/* Stand-in for the host CMS API (not the real host): the outermost UI context. */
package info.magnolia.ui.api.shell;

import info.magnolia.ui.api.context.UiContext;

public interface Shell extends UiContext {
}
