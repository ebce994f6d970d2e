/* Stand-in for the host CMS API (not the real host): the page editor sub-app's view: page bar above the page editor. */
package info.magnolia.pages.app.editor;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class PagesEditorSubAppView implements View {

    private final CssLayout layout = new CssLayout();

    public void setViews(View pageBar, View pageEditor) {
        layout.removeAllComponents();
        layout.addComponents(pageBar.asVaadinComponent(), pageEditor.asVaadinComponent());
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
