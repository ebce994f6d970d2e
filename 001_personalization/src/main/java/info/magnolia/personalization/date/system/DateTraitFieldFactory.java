/*
 * Creates DateTraitField instances for a DateTraitFieldDefinition and sets up how their value is
 * stored. createFieldComponent passes the definition, the related item and the injected helpers on
 * to the field. initializeTransformer builds the transformer through the component provider and
 * gives it the definition's sub-field names, so the value is handled as a PropertysetItem with one
 * property per sub-field.
 */
package info.magnolia.personalization.date.system;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.Field;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.factory.AbstractFieldFactory;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.form.field.transformer.Transformer;

import java.util.List;

import javax.inject.Inject;

/**
 * {@link DateTraitField} factory.
 */
public class DateTraitFieldFactory extends AbstractFieldFactory<DateTraitFieldDefinition, PropertysetItem> {

    private final   FieldFactoryFactory fieldFactoryFactory;
    /**
     * Not final, unlike the fields around it, but it is only assigned in the constructor.
     */
    private         I18NAuthoringSupport i18NAuthoringSupport;
    private final   ComponentProvider componentProvider;
    private final SimpleTranslator i18n;

    /**
     * Default constructor.
     * @deprecated use {@link #DateTraitFieldFactory(DateTraitFieldDefinition, Item, FieldFactoryFactory, ComponentProvider, SimpleTranslator, I18NAuthoringSupport)}
     */
    @Deprecated
    public DateTraitFieldFactory(DateTraitFieldDefinition definition, Item relatedFieldItem, FieldFactoryFactory fieldFactoryFactory, I18nContentSupport i18nContentSupport, ComponentProvider componentProvider, SimpleTranslator i18n) {
        // Fetches I18NAuthoringSupport from the global registry, drops the I18nContentSupport
        // argument and delegates to the injected constructor.
        this(definition, relatedFieldItem, fieldFactoryFactory, componentProvider, i18n, Components.getComponent(I18NAuthoringSupport.class));
    }


    @Inject
    public DateTraitFieldFactory(DateTraitFieldDefinition definition, Item relatedFieldItem, FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider, SimpleTranslator i18n, I18NAuthoringSupport i18NAuthoringSupport) {
        super(definition, relatedFieldItem);
        this.fieldFactoryFactory = fieldFactoryFactory;
        this.i18NAuthoringSupport = i18NAuthoringSupport;
        this.componentProvider = componentProvider;
        this.i18n = i18n;
    }

    @Override
    protected Field<PropertysetItem> createFieldComponent() {
        // definition and item are inherited from AbstractFieldFactory rather than declared here.
        return new DateTraitField(definition, fieldFactoryFactory, componentProvider, item, i18n, i18NAuthoringSupport);
    }

    @Override
    protected Transformer<?> initializeTransformer(Class<? extends Transformer<?>> transformerClass) {
        // The sub-field names are handed to the transformer so it can map each sub-field to a
        // property of the PropertysetItem.
        List<String> propertyNames = definition.getFieldsName();
        // The related item, the definition, the item type and the names go to newInstance as extra
        // arguments for building the transformer.
        return componentProvider.newInstance(transformerClass, item, definition, PropertysetItem.class, propertyNames);
    }

}
