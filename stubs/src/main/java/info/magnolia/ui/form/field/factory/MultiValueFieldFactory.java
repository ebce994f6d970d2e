/* Stand-in for the host CMS API (not the real host): makes the field of a multi-value definition and its factories' base. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.MultiField;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.Field;

public class MultiValueFieldFactory<D extends MultiValueFieldDefinition> extends AbstractFieldFactory<D, PropertysetItem> {

    private final FieldFactoryFactory fieldFactoryFactory;
    private final I18NAuthoringSupport i18nAuthoringSupport;

    public MultiValueFieldFactory(D definition, Item relatedFieldItem, UiContext uiContext, I18NAuthoringSupport i18nAuthoringSupport,
                                  FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider) {
        this(definition, relatedFieldItem, i18nAuthoringSupport, fieldFactoryFactory);
    }

    public MultiValueFieldFactory(D definition, Item relatedFieldItem, I18NAuthoringSupport i18nAuthoringSupport, FieldFactoryFactory fieldFactoryFactory) {
        super(definition, relatedFieldItem);
        this.fieldFactoryFactory = fieldFactoryFactory;
        this.i18nAuthoringSupport = i18nAuthoringSupport;
    }

    @Override
    protected Field<PropertysetItem> createFieldComponent() {
        return new MultiField(definition, fieldFactoryFactory, componentProvider, item, i18nAuthoringSupport);
    }

    /**
     * The item's property holds the values as a collection (any other value gives no entries); the field edits
     * them as an item keyed 0, 1, ..., and each change writes its non-empty values back as a LinkedHashSet.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Field<PropertysetItem> createField() {
        Field<PropertysetItem> field = createFieldComponent();
        field.setCaption(definition.getLabel());
        Property stored = itemProperty(Collection.class);
        PropertysetItem values = new PropertysetItem();
        if (stored.getValue() instanceof Collection) {
            for (Object value : (Collection<?>) stored.getValue()) {
                values.addItemProperty(values.getItemPropertyIds().size(), new DefaultProperty(value.getClass(), value));
            }
        }
        DefaultProperty<PropertysetItem> edited = new DefaultProperty<>(PropertysetItem.class, values);
        // added before the field is bound, so the item's property is written before the field passes the change on
        edited.addValueChangeListener(event -> {
            Set<Object> set = new LinkedHashSet<>();
            for (Object id : edited.getValue().getItemPropertyIds()) {
                if (edited.getValue().getItemProperty(id).getValue() != null) {
                    set.add(edited.getValue().getItemProperty(id).getValue());
                }
            }
            stored.setValue(set);
        });
        field.setPropertyDataSource(edited);
        return field;
    }
}
