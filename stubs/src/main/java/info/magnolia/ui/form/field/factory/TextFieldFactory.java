/* Stand-in for the host CMS API (not the real host): a text field; empty text is no value (null). */
package info.magnolia.ui.form.field.factory;

import info.magnolia.ui.form.field.definition.TextFieldDefinition;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.Field;
import com.vaadin.v7.ui.TextField;

public class TextFieldFactory<D extends TextFieldDefinition> extends AbstractFieldFactory<D, String> {

    public TextFieldFactory(D definition, Item relatedFieldItem) {
        super(definition, relatedFieldItem);
    }

    @Override
    protected Field<String> createFieldComponent() {
        TextField field = new TextField();
        field.setNullRepresentation("");
        field.setNullSettingAllowed(true);
        return field;
    }
}
