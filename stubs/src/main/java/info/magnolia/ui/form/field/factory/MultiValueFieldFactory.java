/* Stand-in for the host CMS API (not the real host): makes a MultiField for a multi-value definition. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.MultiField;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;

import javax.inject.Inject;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.Field;

public class MultiValueFieldFactory<D extends MultiValueFieldDefinition> extends AbstractFieldFactory<D, PropertysetItem> {

    private final FieldFactoryFactory fieldFactoryFactory;
    private final I18NAuthoringSupport i18nAuthoringSupport;

    @Inject
    public MultiValueFieldFactory(D definition, Item relatedFieldItem, UiContext uiContext, I18NAuthoringSupport i18nAuthoringSupport,
                                  FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider) {
        super(definition, relatedFieldItem);
        this.fieldFactoryFactory = fieldFactoryFactory;
        this.i18nAuthoringSupport = i18nAuthoringSupport;
        this.componentProvider = componentProvider;
    }

    @Override
    protected Field<PropertysetItem> createFieldComponent() {
        return new MultiField(definition, fieldFactoryFactory, componentProvider, item, i18nAuthoringSupport);
    }
}
