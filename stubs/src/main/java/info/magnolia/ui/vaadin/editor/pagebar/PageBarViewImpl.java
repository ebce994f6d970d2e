/* Stand-in for the host CMS API (not the real host): the page bar as a row: the page name label, then added components. */
package info.magnolia.ui.vaadin.editor.pagebar;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;

public class PageBarViewImpl implements PageBarView {

    private final Label pageName = new Label();
    private final CssLayout layout = new CssLayout(pageName);

    @Override
    public void setPageName(String caption, String nodePath) {
        pageName.setValue(caption);
        pageName.setDescription(nodePath);
    }

    @Override
    public void addPageBarComponent(View view) {
        layout.addComponent(view.asVaadinComponent());
    }

    protected Layout getLayout() {
        return layout;
    }

    protected Component getCompositionRoot() {
        return layout;
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
