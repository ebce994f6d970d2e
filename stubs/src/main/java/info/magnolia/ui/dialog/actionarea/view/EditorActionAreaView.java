/* Stand-in for the host CMS API (not the real host): the row of an editor's actions. */
package info.magnolia.ui.dialog.actionarea.view;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class EditorActionAreaView implements View {

    private final CssLayout layout = new CssLayout();

    public void addSecondaryAction(View action, String actionName) {
        layout.addComponent(action.asVaadinComponent());
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
