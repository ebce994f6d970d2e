/* Stand-in for the host CMS API (not the real host): the page editor sub-app's view: page bar above the page editor. */
package info.magnolia.pages.app.editor;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class PagesEditorSubAppView implements View {

    private final CssLayout pageBar = new CssLayout();
    private final CssLayout pageEditor = new CssLayout();
    private final CssLayout layout = new CssLayout(pageBar, pageEditor);

    public void setPageBarView(View view) {
        pageBar.removeAllComponents();
        pageBar.addComponent(view.asVaadinComponent());
    }

    public void setPageEditorView(View view) {
        pageEditor.removeAllComponents();
        pageEditor.addComponent(view.asVaadinComponent());
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
