/* Stand-in for the host CMS API (not the real host): a field whose value is an item with one property per sub-field, laid out in a row. */
package info.magnolia.ui.form.field;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.Field;

/**
 * Until a data source is set, the value is an empty item of its own. Each sub-field edits the property of its
 * name in the value; a change there is passed on as a change of this field. A new value object rebuilds the
 * sub-fields. The content is built when first walked (iterator) or attached.
 */
public class CompositeField extends CustomField<PropertysetItem> {

    private final CompositeFieldDefinition definition;
    private final FieldFactoryFactory fieldFactoryFactory;
    private final HorizontalLayout root = new HorizontalLayout();
    private final boolean constructed;
    private PropertysetItem shown;

    public CompositeField(CompositeFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider,
                          Item relatedFieldItem, I18NAuthoringSupport i18nAuthoringSupport) {
        this.definition = definition;
        this.fieldFactoryFactory = fieldFactoryFactory;
        setPropertyDataSource(new DefaultProperty<>(PropertysetItem.class, new PropertysetItem()));
        constructed = true;
    }

    @Override
    protected Component initContent() {
        fill(valueItem(this));
        return root;
    }

    private void fill(PropertysetItem value) {
        shown = value;
        root.removeAllComponents();
        for (FieldDefinition fieldDefinition : definition.getFields()) {
            root.addComponent(createSubField(this, fieldFactoryFactory, fieldDefinition, value, value));
        }
    }

    @Override
    protected void setInternalValue(PropertysetItem newValue) {
        super.setInternalValue(newValue);
        if (shown != null && newValue != null && newValue != shown) {
            fill(newValue);
        }
    }

    @Override
    public Iterator<Component> iterator() {
        if (constructed) {
            getContent();
        }
        return super.iterator();
    }

    @Override
    public Class<? extends PropertysetItem> getType() {
        return PropertysetItem.class;
    }

    /**
     * The fields inside root (not descending into fields), or only those that are not valid.
     */
    protected List<AbstractField<PropertysetItem>> getFields(HasComponents root, boolean onlyInvalid) {
        return collectFields(root, onlyInvalid);
    }

    @SuppressWarnings("unchecked")
    static List<AbstractField<PropertysetItem>> collectFields(HasComponents root, boolean onlyInvalid) {
        List<AbstractField<PropertysetItem>> fields = new ArrayList<>();
        for (Component child : root) {
            if (child instanceof AbstractField) {
                if (!onlyInvalid || !((AbstractField<?>) child).isValid()) {
                    fields.add((AbstractField<PropertysetItem>) child);
                }
            } else if (child instanceof HasComponents) {
                fields.addAll(collectFields((HasComponents) child, onlyInvalid));
            }
        }
        return fields;
    }

    static PropertysetItem valueItem(CustomField<PropertysetItem> field) {
        if (field.getValue() == null) {
            field.setValue(new PropertysetItem());
        }
        return field.getValue();
    }

    @SuppressWarnings("unchecked")
    static Field<?> createSubField(CustomField<PropertysetItem> owner, FieldFactoryFactory fieldFactoryFactory, FieldDefinition fieldDefinition, Item item,
                                   PropertysetItem value) {
        Field<?> field = fieldFactoryFactory.createFieldFactory(fieldDefinition, item).createField();
        // the item the sub-field edits, not owner.getValue(): that is still the old value while setValue rebuilds the content
        field.addValueChangeListener(event -> owner.getPropertyDataSource().setValue(value));
        return field;
    }
}
