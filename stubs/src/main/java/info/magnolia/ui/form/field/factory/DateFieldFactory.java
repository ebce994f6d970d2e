/* Stand-in for the host CMS API (not the real host): a pop-up date field, to the minute if the definition asks for the time. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.ui.form.field.definition.DateFieldDefinition;

import java.util.Date;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.PopupDateField;

public class DateFieldFactory<D extends DateFieldDefinition> extends AbstractFieldFactory<D, Date> {

    public DateFieldFactory(D definition, Item relatedFieldItem) {
        super(definition, relatedFieldItem);
    }

    @Override
    protected Field<Date> createFieldComponent() {
        PopupDateField field = new PopupDateField();
        field.setResolution(definition.isTime() ? Resolution.MINUTE : Resolution.DAY);
        return field;
    }
}
