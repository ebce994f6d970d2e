/* Stand-in for the host CMS API (not the real host): a combo box offering the definition's options. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.ui.form.field.definition.SelectFieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldOptionDefinition;

import java.util.List;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Field;

public class SelectFieldFactory<D extends SelectFieldDefinition> extends AbstractFieldFactory<D, Object> {

    public SelectFieldFactory(D definition, Item relatedFieldItem) {
        super(definition, relatedFieldItem);
    }

    public List<SelectFieldOptionDefinition> getSelectFieldOptionDefinition() {
        return definition.getOptions();
    }

    /**
     * An option without a label shows its value.
     */
    @Override
    protected Field<Object> createFieldComponent() {
        ComboBox select = new ComboBox();
        for (SelectFieldOptionDefinition option : getSelectFieldOptionDefinition()) {
            select.addItem(option.getValue());
            select.setItemCaption(option.getValue(), option.getLabel());
        }
        return select;
    }
}
