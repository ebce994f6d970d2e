/*
 * Removes every variant of a component in one step. It reuses the confirmation and deletion flow
 * of DeleteComponentVariantAction and only changes which node is handed to the variant manager.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.framework.action.DeleteItemActionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Deletes all variants of a component.
 */
public class DeleteAllComponentVariants extends DeleteComponentVariantAction {

    @Inject
    public DeleteAllComponentVariants(DeleteItemActionDefinition definition, JcrNodeAdapter item, @Named("subapp")
            EventBus eventBus, UiContext uiContext, SimpleTranslator i18n, Provider<Context> contextProvider, VariantManager variantManager, EditorVariantResolver editorVariantResolver) {

        // The component adapter is passed to a parent constructor that accepts any JcrItemAdapter.
        super(definition, item, eventBus, uiContext, i18n, contextProvider, variantManager, editorVariantResolver);
    }

    @Override
    protected Node getNodeToBeDeleted(Node node) throws RepositoryException {
        // Hands the whole variants child of the component to deleteVariant instead of the single
        // variant the editor shows. A component without that child makes getNode throw
        // PathNotFoundException.
        return node.getNode("variants");
    }
}
