/* Stand-in for the host CMS API (not the real host): drives the page bar view. */
package info.magnolia.pages.app.editor.pagebar;

import info.magnolia.pages.app.editor.extension.ExtensionFactory;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.vaadin.editor.pagebar.PageBarView;

public class PageBarPresenter {

    private final PageBarView view;

    public PageBarPresenter(PageBarView view, SubAppContext subAppContext, ExtensionFactory extensionFactory) {
        this.view = view;
    }

    public void setPageName(String caption, String nodePath) {
        view.setPageName(caption, nodePath);
    }
}
