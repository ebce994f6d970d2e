/*
 * A composite form field whose validity is judged from its sub-fields rather than from its own
 * value. It is accepted when no sub-field is filled, or when every sub-field is filled and the
 * composite's own validation also passes. A sub-field counts as unfilled when its converted value
 * is null or equals the "empty" option. getErrorMessage repeats that check and puts in a
 * translated message when it fails.
 */
package info.magnolia.personalization.date.system;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.UserError;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.AbstractField;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.CompositeField;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;

import java.util.List;

/**
 * {@link CompositeField} which verifies all sub field are valid, since validation must be based on sub field value and
 * not on the main field.
 */
public class DateTraitField extends CompositeField {

    private static final String FIELD_ERROR_MESSAGE = "personalization-samples.chooseAudience.tabMain.date.validator.errorMessage";
    /**
     * Value of the option that stands for no choice; a sub-field holding it is counted like one
     * that is null.
     */
    private static final String EMPTY_OPTION_VALUE = "empty";
    private final SimpleTranslator i18n;

    /**
     * Default constructor.
     * @deprecated use {@link #DateTraitField(DateTraitFieldDefinition, FieldFactoryFactory, ComponentProvider, Item, SimpleTranslator, I18NAuthoringSupport)}
     */
    @Deprecated
    public DateTraitField(DateTraitFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, I18nContentSupport i18nContentSupport, ComponentProvider componentProvider, Item relatedFieldItem, SimpleTranslator i18n) {
        // Takes I18NAuthoringSupport from the global component registry; the I18nContentSupport
        // argument is not passed on.
        this(definition, fieldFactoryFactory, componentProvider, relatedFieldItem, i18n, Components.getComponent(I18NAuthoringSupport.class));
    }

    /**
     * Default constructor.
     */
    public DateTraitField(DateTraitFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider, Item relatedFieldItem, SimpleTranslator i18n, I18NAuthoringSupport i18NAuthoringSupport) {
        super(definition, fieldFactoryFactory, componentProvider, relatedFieldItem, i18NAuthoringSupport);
        this.i18n = i18n;
    }

    @Override
    public boolean isValid() {
        List<AbstractField<PropertysetItem>> fields = getFields(this, false);
        int numberOfFilledFields = 0;
        for (AbstractField<PropertysetItem> field : fields) {
            if (field.getConvertedValue() != null && !EMPTY_OPTION_VALUE.equals(field.getConvertedValue())) {
                numberOfFilledFields++;
            }
        }
        // With three sub-fields: none filled gives true without asking super.isValid, all three
        // filled defers to super.isValid, and two filled gives false.
        return numberOfFilledFields == 0 || (fields.size() == numberOfFilledFields && super.isValid());
    }

    @Override
    public ErrorMessage getErrorMessage() {
        ErrorMessage errorMessage = super.getErrorMessage();
        // The translated message replaces whatever the superclass reported, so any invalid state
        // shows this same text.
        if (!isValid()) {
            errorMessage = new UserError(i18n.translate(FIELD_ERROR_MESSAGE));
        }
        return errorMessage;
    }
}
