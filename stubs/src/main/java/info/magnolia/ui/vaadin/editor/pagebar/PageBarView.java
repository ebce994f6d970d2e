/* Stand-in for the host CMS API (not the real host): the bar above the page editor showing the page name and extra components. */
package info.magnolia.ui.vaadin.editor.pagebar;

import info.magnolia.ui.api.view.View;

public interface PageBarView extends View {

    void setPageName(String caption, String nodePath);

    void addPageBarComponent(View view);
}
