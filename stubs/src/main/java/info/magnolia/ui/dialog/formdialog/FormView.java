/* Stand-in for the host CMS API (not the real host): a dialog's form; here (no fields) just its action area. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class FormView implements View {

    private final CssLayout layout = new CssLayout();

    public void setActionAreaView(View view) {
        layout.removeAllComponents();
        layout.addComponent(view.asVaadinComponent());
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
