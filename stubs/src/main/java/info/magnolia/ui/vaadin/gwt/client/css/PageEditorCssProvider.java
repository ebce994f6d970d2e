/* Stand-in for the host CMS API (not the real host): the stylesheet links the page editor adds to the edited page. */
package info.magnolia.ui.vaadin.gwt.client.css;

import java.util.ArrayList;
import java.util.List;

/**
 * Created through GWT.create, so a module may replace it.
 */
public class PageEditorCssProvider {

    public List<String> getCssLinks() {
        List<String> links = new ArrayList<String>();
        links.add("/VAADIN/widgetsets/pageeditor/pageEditor.css");
        return links;
    }
}
