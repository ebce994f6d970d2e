/* Stand-in for the host CMS API (not the real host): builds a field, labels it and binds it to the item's property named like the definition (added empty if missing). */
package info.magnolia.ui.form.field.factory;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.transformer.Transformer;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.Field;

public abstract class AbstractFieldFactory<D extends FieldDefinition, T> implements FieldFactory {

    protected final D definition;
    protected final Item item;
    protected ComponentProvider componentProvider;

    public AbstractFieldFactory(D definition, Item relatedFieldItem) {
        this.definition = definition;
        this.item = relatedFieldItem;
    }

    @Override
    public Field<T> createField() {
        Field<T> field = createFieldComponent();
        field.setCaption(definition.getLabel());
        field.setPropertyDataSource(itemProperty(field.getType()));
        return field;
    }

    /**
     * The item's property named like the definition, added empty (of the given type) if missing.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected Property itemProperty(Class<?> type) {
        Property property = item.getItemProperty(definition.getName());
        if (property == null) {
            property = new DefaultProperty(type, null);
            item.addItemProperty(definition.getName(), property);
        }
        return property;
    }

    protected abstract Field<T> createFieldComponent();

    /**
     * For subclasses; no field is bound through a transformer here.
     */
    protected Transformer<?> initializeTransformer(Class<? extends Transformer<?>> transformerClass) {
        return componentProvider.newInstance(transformerClass, item, definition);
    }

    @Override
    public void setComponentProvider(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public void setI18nContentSupport(I18nContentSupport i18nContentSupport) {
    }
}
