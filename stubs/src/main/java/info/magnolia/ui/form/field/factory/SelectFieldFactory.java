/* Stand-in for the host CMS API (not the real host): a combo box offering the definition's options. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.ui.form.field.definition.SelectFieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldOptionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import java.util.List;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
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
     * A stored value that is no option (a trait object, say) is shown as the option of its text; the option
     * chosen then goes to the item's property.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Property<?> getPropertyDataSource(Property itemProperty) {
        Object value = itemProperty.getValue();
        if (value == null || getSelectFieldOptionDefinition().stream().anyMatch(option -> value.equals(option.getValue()))) {
            return itemProperty;
        }
        DefaultProperty<Object> shown = new DefaultProperty<>(Object.class, value.toString());
        shown.addValueChangeListener(event -> itemProperty.setValue(shown.getValue()));
        return shown;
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
