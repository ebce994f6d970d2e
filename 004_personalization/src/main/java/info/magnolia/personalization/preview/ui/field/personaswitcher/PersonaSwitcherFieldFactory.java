package info.magnolia.personalization.preview.ui.field.personaswitcher;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.Field;

import info.magnolia.ui.form.field.factory.AbstractFieldFactory;

import javax.inject.Inject;

/**
 * Creates the {@link PersonaSwitcher}.
 */
public class PersonaSwitcherFieldFactory extends AbstractFieldFactory<PersonaSwitcherFieldDefinition, Object> {

    @Inject
    public PersonaSwitcherFieldFactory(PersonaSwitcherFieldDefinition definition, Item relatedFieldItem) {
        super(definition, relatedFieldItem);
    }

    @Override
    protected Field<Object> createFieldComponent() {
        return new PersonaSwitcher();
    }
}
