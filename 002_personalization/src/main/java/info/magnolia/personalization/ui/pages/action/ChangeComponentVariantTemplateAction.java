/*
 * Opens the change-template action on the component variant that the editor has selected, not on
 * the component itself. The item is swapped twice through the shared editorVariantResolver: once
 * when the superclass is constructed, and again each time getItem() is called.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.pages.app.action.ChangeComponentTemplateAction;
import info.magnolia.pages.app.action.ChangeComponentTemplateActionDefinition;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.gwt.client.shared.ComponentElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Change template action for variants.
 */
public class ChangeComponentVariantTemplateAction extends ChangeComponentTemplateAction {

    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public ChangeComponentVariantTemplateAction(
            ChangeComponentTemplateActionDefinition definition,
            JcrNodeAdapter itemToEdit,
            ComponentElement element,
            UiContext uiContext,
            @Named("subapp") EventBus eventBus,
            TemplateDefinitionRegistry templateDefinitionRegistry,
            FormDialogPresenterFactory formDialogPresenterFactory,
            I18nizer i18nizer,
            EditorVariantResolver editorVariantResolver) {
        // getVariantToEdit is static because it must run inside the super(...) call, before any
        // instance field, including editorVariantResolver, is assigned.
        super(definition, getVariantToEdit(itemToEdit, editorVariantResolver), element, uiContext, eventBus, templateDefinitionRegistry, formDialogPresenterFactory, i18nizer);
        this.editorVariantResolver = editorVariantResolver;
    }

    @Override
    protected JcrNodeAdapter getItem() {
        // Passes the superclass's item through the resolver again and wraps the returned variant
        // node in a new JcrNodeAdapter on every call.
        return getVariantToEdit(super.getItem(), editorVariantResolver);
    }

    private static JcrNodeAdapter getVariantToEdit(JcrNodeAdapter item, EditorVariantResolver editorVariantResolver) {
        try {
            // Asks the resolver which node the editor shows for the component's JCR node; the
            // adapter wraps that node.
            Node variant = editorVariantResolver.getVariantForEditor(item.getJcrItem());
            return new JcrNodeAdapter(variant);
        } catch (RepositoryException e) {
            // Repository failures become unchecked, so neither the constructor nor getItem() has
            // to declare a checked exception; the original exception is kept as the cause.
            throw new RuntimeException(e);
        }
    }
}
