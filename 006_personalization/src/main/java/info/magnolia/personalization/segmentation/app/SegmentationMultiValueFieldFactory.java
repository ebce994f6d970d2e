/*
 * Creates SegmentationMultiField instances for segmentation multi-value definitions and passes
 * them the repository manager and translator that they need. The injected constructor is the main
 * path; the deprecated constructors turn a plain multi-value definition into the segmentation type
 * and fetch missing collaborators from the component provider before delegating to it.
 * createFieldComponent then builds the field from the stored collaborators and sets the translated
 * button captions.
 */
package info.magnolia.personalization.segmentation.app;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.Field;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.form.field.factory.MultiValueFieldFactory;

import java.lang.reflect.InvocationTargetException;

import javax.inject.Inject;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link MultiValueFieldFactory} factory for {@link SegmentationMultiField} field, registered for {@link SegmentationMultiValueFieldDefinition}.
 */
public class SegmentationMultiValueFieldFactory extends MultiValueFieldFactory<SegmentationMultiValueFieldDefinition> {

    private static Logger log = LoggerFactory.getLogger(SegmentationMultiValueFieldFactory.class);
    /**
     * Kept here because the field constructor needs these collaborators again when the component
     * is created, after construction has finished.
     */
    private final FieldFactoryFactory fieldFactoryFactory;
    private final I18NAuthoringSupport authoringSupport;
    private final SimpleTranslator i18n;
    private final ComponentProvider componentProvider;

    private final RepositoryManager repositoryManager;

    @Inject
    public SegmentationMultiValueFieldFactory(SegmentationMultiValueFieldDefinition definition, Item relatedFieldItem, UiContext uiContext, FieldFactoryFactory fieldFactoryFactory, I18NAuthoringSupport authoringSupport, ComponentProvider componentProvider, SimpleTranslator i18n, RepositoryManager repositoryManager) {
        super(definition, relatedFieldItem, uiContext, authoringSupport, fieldFactoryFactory, componentProvider);
        this.repositoryManager = repositoryManager;
        this.fieldFactoryFactory = fieldFactoryFactory;
        this.componentProvider = componentProvider;
        this.authoringSupport = authoringSupport;
        this.i18n = i18n;
    }

    /**
     * @deprecated use {@link #SegmentationMultiValueFieldFactory(SegmentationMultiValueFieldDefinition, Item, UiContext, FieldFactoryFactory, I18NAuthoringSupport, ComponentProvider, SimpleTranslator, RepositoryManager)} instead.
     */
    @Deprecated
    public SegmentationMultiValueFieldFactory(MultiValueFieldDefinition definition, Item relatedFieldItem, FieldFactoryFactory fieldFactoryFactory, I18NAuthoringSupport authoringSupport, ComponentProvider componentProvider, SimpleTranslator i18n, RepositoryManager repositoryManager) {
        // Converts the plain definition first, because the main constructor only accepts the
        // segmentation subtype.
        this(
                fromMultiValueFieldDefinition(definition),
                relatedFieldItem,
                componentProvider.getComponent(UiContext.class),
                fieldFactoryFactory,
                authoringSupport,
                componentProvider,
                i18n,
                repositoryManager
        );
    }

    /**
     * @deprecated use {@link #SegmentationMultiValueFieldFactory(SegmentationMultiValueFieldDefinition, Item, UiContext, FieldFactoryFactory, I18NAuthoringSupport, ComponentProvider, SimpleTranslator, RepositoryManager)} instead.
     */
    @Deprecated
    public SegmentationMultiValueFieldFactory(MultiValueFieldDefinition definition, Item relatedFieldItem, FieldFactoryFactory fieldFactoryFactory, I18nContentSupport i18nContentSupport, ComponentProvider componentProvider, SimpleTranslator i18n) {
        // The I18nContentSupport argument is not used; authoring support and the repository
        // manager come from the component provider instead.
        this(
                fromMultiValueFieldDefinition(definition),
                relatedFieldItem,
                componentProvider.getComponent(UiContext.class),
                fieldFactoryFactory,
                componentProvider.getComponent(I18NAuthoringSupport.class),
                componentProvider,
                i18n,
                componentProvider.getComponent(RepositoryManager.class)
        );
    }

    /**
     * Builds a fresh segmentation definition and copies the matching bean properties onto it, so
     * the result carries the same settings under the subtype.
     */
    private static SegmentationMultiValueFieldDefinition fromMultiValueFieldDefinition(MultiValueFieldDefinition multiValueFieldDefinition) {
        SegmentationMultiValueFieldDefinition segmentationMultiValueFieldDefinition = new SegmentationMultiValueFieldDefinition();
        try {
            // A null source gives an empty definition rather than an exception.
            if (multiValueFieldDefinition != null) {
                BeanUtils.copyProperties(segmentationMultiValueFieldDefinition, multiValueFieldDefinition);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Copy failures are only logged, so the factory carries on with whatever properties
            // were copied before the error.
            log.error("Failed to copy properties of definition to clone", e);
        }
        return segmentationMultiValueFieldDefinition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Field<PropertysetItem> createFieldComponent() {
        // Uses the definition and related item held by the parent factory, together with the
        // collaborators stored here.
        SegmentationMultiField field = new SegmentationMultiField(definition, fieldFactoryFactory, authoringSupport, componentProvider, item, i18n, repositoryManager);
        // The definition holds translation keys for the button labels, which are translated here
        // before being set on the field.
        field.setButtonCaptionAdd(i18n.translate(definition.getButtonSelectAddLabel()));
        field.setButtonCaptionRemove(i18n.translate(definition.getButtonSelectRemoveLabel()));
        return field;
    }
}
