/*
 * Opens the standard edit dialog on the component variant the editor currently shows instead of on
 * the clicked component. The swap happens once, in the constructor, so the superclass only ever
 * sees the variant adapter.
 */
package info.magnolia.personalization.ui.pages.action;

import com.vaadin.v7.data.Item;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.framework.action.OpenEditDialogAction;
import info.magnolia.ui.framework.action.OpenEditDialogActionDefinition;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * A specialized {@link info.magnolia.ui.framework.action.OpenEditDialogAction} that reroutes the edit to current variant of the edited component.
 */
public class ChooseComponentAudienceAction extends OpenEditDialogAction {

    @Inject
    public ChooseComponentAudienceAction(Definition definition, JcrNodeAdapter itemToEdit, FormDialogPresenterFactory formDialogPresenterFactory, UiContext uiContext, @Named("subapp") EventBus eventBus, SimpleTranslator i18n, ContentConnector contentConnector, EditorVariantResolver editorVariantResolver) throws RepositoryException {
        // The variant is resolved inside super(...), so a RepositoryException from the resolver
        // escapes the constructor and no action is created.
        super(definition, getVariantToEdit(itemToEdit, editorVariantResolver), formDialogPresenterFactory, uiContext, eventBus, i18n, contentConnector);
    }

    /**
     * Returns a new adapter around the node that getVariantForEditor picks for the component node.
     */
    private static Item getVariantToEdit(JcrNodeAdapter item, EditorVariantResolver editorVariantResolver) throws RepositoryException {
        Node variant = editorVariantResolver.getVariantForEditor(item.getJcrItem());
        return new JcrNodeAdapter(variant);
    }

    public static class Definition extends OpenEditDialogActionDefinition {

        public Definition() {
            // Sets this class as the implementation, so configuring this definition makes the
            // framework build a ChooseComponentAudienceAction.
            setImplementationClass(ChooseComponentAudienceAction.class);
        }

    }
}
