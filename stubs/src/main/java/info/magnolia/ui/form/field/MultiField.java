/* Stand-in for the host CMS API (not the real host): a field holding a list of sub-field values (an item keyed 0, 1, ...), with add and remove buttons. */
package info.magnolia.ui.form.field;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.Field;

/**
 * Until a data source is set, the value is an empty item of its own. Each entry is a field of the definition's
 * sub-field bound to one property of the value; adding or removing an entry is a change of this field. A new
 * value object rebuilds the entries. The content (entries, then the add button) is built when first walked or attached.
 */
public class MultiField extends CustomField<PropertysetItem> {

    private final MultiValueFieldDefinition definition;
    private final FieldFactoryFactory fieldFactoryFactory;
    private final VerticalLayout root = new VerticalLayout();
    private final Button addButton = new Button("Add");
    private final List<Component> entries = new ArrayList<>();
    private final boolean constructed;
    private String buttonCaptionRemove = "Remove";
    private PropertysetItem shown;

    public MultiField(MultiValueFieldDefinition definition, FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider,
                      Item relatedFieldItem, I18NAuthoringSupport i18nAuthoringSupport) {
        this.definition = definition;
        this.fieldFactoryFactory = fieldFactoryFactory;
        root.addComponent(addButton);
        addButton.addClickListener(event -> {
            int next = 0;
            for (Object id : shown.getItemPropertyIds()) {
                next = Math.max(next, (Integer) id + 1);
            }
            addEntry(next);
            changed();
        });
        setPropertyDataSource(new DefaultProperty<>(PropertysetItem.class, new PropertysetItem()));
        constructed = true;
    }

    @Override
    protected Component initContent() {
        fill(CompositeField.valueItem(this));
        return root;
    }

    private void fill(PropertysetItem value) {
        shown = value;
        entries.forEach(root::removeComponent);
        entries.clear();
        for (Object id : value.getItemPropertyIds()) {
            addEntry(id);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addEntry(Object id) {
        Field field = CompositeField.createSubField(this, fieldFactoryFactory, definition.getField(), new PropertysetItem(), shown);
        Property property = shown.getItemProperty(id);
        if (property == null) {
            property = new DefaultProperty(field.getType(), null);
            shown.addItemProperty(id, property);
        }
        field.setPropertyDataSource(property);
        HorizontalLayout entry = new HorizontalLayout(field);
        entry.addComponent(new Button(buttonCaptionRemove, event -> {
            shown.removeItemProperty(id);
            root.removeComponent(entry);
            entries.remove(entry);
            changed();
        }));
        entries.add(entry);
        root.addComponent(entry, root.getComponentIndex(addButton));
    }

    @SuppressWarnings("unchecked")
    private void changed() {
        getPropertyDataSource().setValue(shown);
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

    public void setButtonCaptionAdd(String caption) {
        addButton.setCaption(caption);
    }

    public void setButtonCaptionRemove(String caption) {
        this.buttonCaptionRemove = caption;
    }

    @Override
    public Class<? extends PropertysetItem> getType() {
        return PropertysetItem.class;
    }

    /**
     * The fields inside root (not descending into fields), or only those that are not valid.
     */
    protected List<AbstractField<PropertysetItem>> getFields(HasComponents root, boolean onlyInvalid) {
        return CompositeField.collectFields(root, onlyInvalid);
    }
}
