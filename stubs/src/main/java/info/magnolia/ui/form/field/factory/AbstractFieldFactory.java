/* Stand-in for the host CMS API (not the real host): builds a field, labels it and binds it to the item's property (or to a transformer). */
package info.magnolia.ui.form.field.factory;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.Components;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.transformer.Transformer;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.AbstractProperty;
import com.vaadin.v7.ui.Field;

/**
 * The field is bound to the item's property named like the definition (added empty if missing), or, when the
 * definition names a transformer class, to a property that reads and writes through that transformer.
 */
public abstract class AbstractFieldFactory<D extends FieldDefinition, T> implements FieldFactory {

    protected final D definition;
    protected final Item item;
    protected ComponentProvider componentProvider;
    protected I18nContentSupport i18nContentSupport;
    private Field<T> field;

    public AbstractFieldFactory(D definition, Item relatedFieldItem) {
        this.definition = definition;
        this.item = relatedFieldItem;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Field<T> createField() {
        if (field == null) {
            field = createFieldComponent();
            field.setCaption(definition.getLabel());
            field.setRequired(definition.isRequired());
            field.setRequiredError(definition.getRequiredErrorMessage());
            Property property;
            if (definition.getTransformerClass() != null) {
                property = new TransformedProperty(initializeTransformer(definition.getTransformerClass()));
            } else {
                property = item.getItemProperty(definition.getName());
                if (property == null) {
                    property = new DefaultProperty(field.getType(), null);
                    item.addItemProperty(definition.getName(), property);
                }
            }
            field.setPropertyDataSource(property);
        }
        return field;
    }

    protected abstract Field<T> createFieldComponent();

    /**
     * The transformer made with the item, the definition and the field's value type.
     */
    protected Transformer<?> initializeTransformer(Class<? extends Transformer<?>> transformerClass) {
        ComponentProvider provider = componentProvider != null ? componentProvider : Components.getComponentProvider();
        return provider.newInstance(transformerClass, item, definition, field.getType());
    }

    @Override
    public void setComponentProvider(ComponentProvider componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public void setI18nContentSupport(I18nContentSupport i18nContentSupport) {
        this.i18nContentSupport = i18nContentSupport;
    }

    private static class TransformedProperty<V> extends AbstractProperty<V> {

        private final Transformer<V> transformer;

        TransformedProperty(Transformer<V> transformer) {
            this.transformer = transformer;
        }

        @Override
        public V getValue() {
            return transformer.readFromItem();
        }

        @Override
        public void setValue(V newValue) {
            transformer.writeToItem(newValue);
            fireValueChange();
        }

        @Override
        public Class<? extends V> getType() {
            return transformer.getType();
        }
    }
}
