/* Stand-in for the host CMS API (not the real host): builds a form's fields on an item and validates them. */
package info.magnolia.ui.form;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.dialog.formdialog.FormView;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactory;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;

import java.util.List;

import javax.inject.Inject;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.Field;

public class FormPresenter implements EditorValidator {

    private final FieldFactoryFactory fieldFactoryFactory;
    private final ComponentProvider componentProvider;
    private FormView view;

    @Inject
    public FormPresenter(FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider) {
        this.fieldFactoryFactory = fieldFactoryFactory;
        this.componentProvider = componentProvider;
    }

    public FormView presentView(FormView view, List<FieldDefinition> fields, Item item) {
        this.view = view;
        for (FieldDefinition definition : fields) {
            FieldFactory factory = fieldFactoryFactory.createFieldFactory(definition, item);
            factory.setComponentProvider(componentProvider);
            view.addField(factory.createField());
        }
        return view;
    }

    @Override
    public boolean isValid() {
        if (view != null) {
            for (Field<?> field : view.getFields()) {
                if (!field.isValid()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void showValidation(boolean visible) {
        if (view != null) {
            for (Field<?> field : view.getFields()) {
                if (field instanceof AbstractField) {
                    ((AbstractField<?>) field).setValidationVisible(visible);
                }
            }
        }
    }
}
