/*
 * Field factory that builds a PersonaSwitcher and captions it with the translated persona label,
 * replacing any caption the base factory applied.
 */
package info.magnolia.personalization.preview.ui.field.personaswitcher;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.ui.Field;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.form.field.factory.AbstractFieldFactory;

import javax.inject.Inject;

/**
 * Creates the {@link PersonaSwitcher}, captioned with the translated persona label.
 */
public class PersonaSwitcherFieldFactory extends AbstractFieldFactory<PersonaSwitcherFieldDefinition, Object> {

    static final String LABEL = "personalization-preview-app.persona.label";

    private final SimpleTranslator i18n;

    @Inject
    public PersonaSwitcherFieldFactory(PersonaSwitcherFieldDefinition definition, Item relatedFieldItem, SimpleTranslator i18n) {
        super(definition, relatedFieldItem);
        this.i18n = i18n;
    }

    @Override
    public Field<Object> createField() {
        Field<Object> field = super.createField();
        // Set after super.createField, so this caption wins over whatever the base class set.
        field.setCaption(i18n.translate(LABEL));
        return field;
    }

    @Override
    protected Field<Object> createFieldComponent() {
        // Called by the base factory to obtain the component it then configures.
        return new PersonaSwitcher();
    }
}
