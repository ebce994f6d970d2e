/* Stand-in for the host CMS API (not the real host): a dialog's form: its fields above its action area. */
package info.magnolia.ui.dialog.formdialog;

import info.magnolia.ui.api.view.View;

import java.util.ArrayList;
import java.util.List;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.ui.Field;

public class FormView implements View {

    private final FormLayout form = new FormLayout();
    private final CssLayout actionArea = new CssLayout();
    private final VerticalLayout layout = new VerticalLayout(form, actionArea);
    private final List<Field<?>> fields = new ArrayList<>();

    public void addField(Field<?> field) {
        fields.add(field);
        form.addComponent(field);
    }

    public List<Field<?>> getFields() {
        return fields;
    }

    public void setActionAreaView(View view) {
        actionArea.removeAllComponents();
        actionArea.addComponent(view.asVaadinComponent());
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
