/*
 * Builds the preview-parameters panel for a Vaadin item: a persona switcher plus one editable
 * field per trait, and it handles the view's two button actions. setItemDataSource first clears
 * the view. It then uses the registry's default preview traits when the item holds no trait
 * properties, and otherwise adds one field for each item property the registry knows. Every field
 * comes from a field factory given the current item, and all fields share one listener, so any
 * value change fires a PreviewChangedEvent carrying that item on the subapp event bus. start must
 * run before any button is clicked, since it registers this presenter as the view's listener.
 */
package info.magnolia.personalization.preview.ui.parameters;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CustomField;
import com.vaadin.v7.ui.Field;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.config.MutableWrapper;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.personalization.preview.ui.event.PreviewChangedEvent;
import info.magnolia.personalization.preview.ui.event.PreviewPageChangedEvent;
import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcher;
import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcherFieldDefinition;
import info.magnolia.personalization.preview.ui.field.personaswitcher.PersonaSwitcherFieldFactory;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.ui.traitchooser.TraitChooserHelper;
import info.magnolia.registry.RegistrationException;
import info.magnolia.ui.api.app.AppController;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.shell.Shell;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinitionMutator;
import info.magnolia.ui.form.field.factory.FieldFactory;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of {@link PreviewParametersView}.
 */
public class PreviewParametersPresenter implements PreviewParametersView.Listener {

    private static Logger log = LoggerFactory.getLogger(PreviewParametersPresenter.class);

    public static final String PERSONA_PROPERTY_NAME = "persona";
    private final TraitChooserHelper helper;

    private AppController appController;
    private EventBus eventBus;
    private I18nizer i18nizer;
    private Shell shell;

    private Item itemDataSource;
    private PreviewParametersView view;
    private ComponentProvider componentProvider;
    private I18nContentSupport i18nContentSupport;
    private FieldFactoryFactory fieldFactoryFactory;
    private TraitDefinitionRegistry traitDefinitionRegistry;

    /**
     * Attached to every field and nested field found by getAllFields; the event carries the whole
     * item, not just the changed value.
     */
    private Property.ValueChangeListener valueChangeListener = new Property.ValueChangeListener() {
        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            eventBus.fireEvent(new PreviewChangedEvent(itemDataSource));
        }
    };

    @Inject
    public PreviewParametersPresenter(
            FieldFactoryFactory fieldFactoryFactory,
            PreviewParametersView view,
            ComponentProvider componentProvider,
            I18nContentSupport i18nContentSupport,
            @Named("subapp") EventBus eventBus,
            I18nizer i18nizer,
            TraitChooserHelper helper,
            TraitDefinitionRegistry traitDefinitionRegistry,
            Shell shell,
            AppController appController) {

        this.fieldFactoryFactory = fieldFactoryFactory;
        this.view = view;
        this.componentProvider = componentProvider;
        this.i18nContentSupport = i18nContentSupport;
        this.eventBus = eventBus;
        this.i18nizer = i18nizer;
        this.traitDefinitionRegistry = traitDefinitionRegistry;
        this.shell = shell;
        this.helper = helper;
        this.appController = appController;
    }

    public PreviewParametersView start() {
        view.setListener(this);
        return view;
    }

    /**
     * Order matters: the view is cleared so the previous switcher and trait fields go, and the
     * item is stored before addPersonaSwitcher because createFieldFactory reads it.
     */
    public void setItemDataSource(Item itemDataSource) {
        view.clear();

        this.itemDataSource = itemDataSource;
        addPersonaSwitcher();
        if (noTraitsSpecified()) {
            // populate with default preview traits
            for (TraitDefinition traitDefinition : traitDefinitionRegistry.getTraitDefinitions()) {
                if (traitDefinition.isDefaultPreviewTrait()) {
                    // read the value field from the i18n-decorated trait definition
                    FieldDefinition valueField = i18nizer.decorate(traitDefinition).getValueField();
                    addFieldToView(valueField, traitDefinition.getName());
                }
            }
        } else {
            // Each property id is stringified and looked up as a trait name; e.g. for {persona,
            // country} both names are tried, and any name the registry rejects with
            // RegistrationException adds no field.
            Collection<?> pids = itemDataSource.getItemPropertyIds();
            Iterator<?> it = pids.iterator();
            while (it.hasNext()) {
                final String propertyName = String.valueOf(it.next());
                try {
                    TraitDefinition traitDefinition = traitDefinitionRegistry.getTraitDefinition(propertyName);

                    // read the value field from the i18n-decorated trait definition
                    FieldDefinition valueField = i18nizer.decorate(traitDefinition).getValueField();
                    addFieldToView(valueField, traitDefinition.getName());
                } catch (RegistrationException e) {
                    // no such trait in the registry
                }
            }
        }
    }

    /**
     * True for a null item, an empty one, or one whose only property is "persona"; e.g. {persona}
     * gives true while {persona, country} gives false.
     */
    private boolean noTraitsSpecified () {
        if (itemDataSource != null) {
            Collection<?> pids = itemDataSource.getItemPropertyIds();
            if (pids.isEmpty() || (pids.size() == 1 && pids.iterator().next().equals(PERSONA_PROPERTY_NAME))) {
                return true;
            }
            return false;
        }

        return true;
    }

    @Override
    public void addPreviewParameter() {
        // A chosen TraitDefinition gets a new field on the current item; any other chosen id and
        // cancel both leave the panel unchanged.
        helper.openChooseDialog(shell, new ChooseDialogCallback() {
            @Override
            public void onCancel() {
                //no op
            }

            @Override
            public void onItemChosen(final String actionName, final Object itemId) {
                if (itemId instanceof TraitDefinition) {
                    final TraitDefinition traitDefinition = (TraitDefinition) itemId;
                    addFieldToView(i18nizer.decorate(traitDefinition).getValueField(), traitDefinition.getName());
                }
            }
        });
    }

    @Override
    public void chooseNewPageForPreview() {
        // Opens the "pages" chooser; the chosen id is cast to JcrItemId and its node path is
        // published as a PreviewPageChangedEvent, while a repository failure is only logged and
        // fires nothing.
        appController.openChooseDialog("pages", shell, null, new ChooseDialogCallback() {
            @Override
            public void onCancel() {
                //no op
            }

            @Override
            public void onItemChosen(String actionName, Object itemId) {
                try {
                    String path = JcrItemUtil.getJcrItem((JcrItemId)itemId).getPath();
                    eventBus.fireEvent(new PreviewPageChangedEvent(path));
                } catch (RepositoryException e) {
                    log.error("Failed to select new page for preview: {}", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Caption and required-error message come from the given definition, while the trait name is
     * set as the field name through the mutable wrapper before the factory is built.
     */
    private void addFieldToView(FieldDefinition fieldDefinition, String fieldName) {
        FieldDefinition fieldDefinitionWrapper = MutableWrapper.wrap(fieldDefinition);

        String caption = fieldDefinition.getLabel();
        String requiredErrorMessage = fieldDefinition.getRequiredErrorMessage();

        FieldDefinitionMutator.accessMutable(fieldDefinitionWrapper).setName(fieldName);
        FieldFactory fieldFactory = createFieldFactory(fieldDefinitionWrapper);
        Field<?> field = prepareField(fieldFactory);
        field.setCaption(caption);
        field.setRequiredError(requiredErrorMessage);
        view.addField(field);
    }

    /**
     * The factory is built for the current itemDataSource, so a later setItemDataSource needs new
     * factories.
     */
    private FieldFactory createFieldFactory(FieldDefinition fieldDefinition) {
        FieldFactory fieldFactory = fieldFactoryFactory.createFieldFactory(fieldDefinition, itemDataSource, componentProvider);
        fieldFactory.setComponentProvider(componentProvider);
        fieldFactory.setI18nContentSupport(i18nContentSupport);
        return fieldFactory;
    }

    /**
     * Immediate mode sends each change to the server at once, so the listener fires per edit; the
     * cast assumes every created field is an AbstractField.
     */
    private Field<?> prepareField(FieldFactory fieldFactory) {
        Field<?> field = fieldFactory.createField();
        ((AbstractField<?>)field).setImmediate(true);
        field.setWidth("100%");

        // Composite fields report changes from inner fields too, because the listener goes on the
        // field and on each field nested in it.
        for (Field<?> f : getAllFields(field)) {
            f.addValueChangeListener(valueChangeListener);
        }

        return field;
    }

    /**
     * The switcher is built like a trait field under the name "persona", so its changes also fire
     * PreviewChangedEvent; both casts rely on the factory factory mapping this definition to
     * PersonaSwitcherFieldFactory.
     */
    private void addPersonaSwitcher() {
        PersonaSwitcherFieldDefinition definition = new PersonaSwitcherFieldDefinition();
        definition.setName(PERSONA_PROPERTY_NAME);
        PersonaSwitcherFieldFactory factory = (PersonaSwitcherFieldFactory) createFieldFactory(definition);

        PersonaSwitcher personaSwitcher = (PersonaSwitcher) prepareField(factory);
        view.setPersonaSwitcher(personaSwitcher);
    }

    /**
     * Walks a component tree and collects fields. A CustomField yields itself plus the fields
     * under its first child. Other containers yield the fields of their child containers, found by
     * recursion, plus their direct AbstractField children. A lone Field yields itself. E.g. a
     * CustomField wrapping a layout with two text fields yields [custom, text1, text2].
     */
    List<Field<?>> getAllFields(Component component) {
        List<Field<?>> result = new ArrayList<Field<?>>();
        if (component instanceof HasComponents) {
            if (component instanceof CustomField) {
                Component root = ((CustomField<?>)component).iterator().next();
                result.add((Field<?>) component);
                result.addAll(getAllFields(root));
            } else {
                for (Component child : (HasComponents) component) {
                    if (child instanceof HasComponents) {
                        result.addAll(getAllFields(child));
                    } else if (child instanceof AbstractField) {
                        result.add((Field<?>) child);
                    }
                }
            }
        } else if (component instanceof Field) {
            result.add((Field<?>) component);
        }
        return result;
    }
}
