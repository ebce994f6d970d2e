/*
 * Deletes the component variant the editor currently shows, after the user confirms a warning.
 * execute() only opens the confirmation. On confirmation the inherited flow takes over;
 * executeOnItem() picks the node through the overridable getNodeToBeDeleted(), removes it through
 * the VariantManager, clears the editor's variant selection and announces the change on the subapp
 * event bus.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.pages.app.action.DeletePageItemAction;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.framework.action.DeleteItemActionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Deletes the variant of a component currently selected in the editor.
 */
public class DeleteComponentVariantAction extends DeletePageItemAction {

    private EventBus eventBus;
    private final SimpleTranslator i18n;
    private final VariantManager variantManager;
    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public DeleteComponentVariantAction(DeleteItemActionDefinition definition, JcrItemAdapter item, @Named("subapp") EventBus eventBus, UiContext uiContext, SimpleTranslator i18n, Provider<Context> contextProvider, VariantManager variantManager, EditorVariantResolver editorVariantResolver) {
        super(definition, item, eventBus, uiContext, i18n);
        this.eventBus = eventBus;
        this.i18n = i18n;
        this.variantManager = variantManager;
        this.editorVariantResolver = editorVariantResolver;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Dialog texts are keyed by the definition name, so a definition named deleteVariant reads
        // pages.detail.actions.deleteVariant.confirmationQuestion and
        // pages.detail.actions.deleteVariant.warningText.
        getUiContext().openConfirmation(
                MessageStyleTypeEnum.WARNING,
                i18n.translate("pages.detail.actions."+ getDefinition().getName() + ".confirmationQuestion"),
                i18n.translate("pages.detail.actions."+ getDefinition().getName() + ".warningText"),
                i18n.translate("ui-framework.actions.deleteItem.confirmText"),
                i18n.translate("ui-framework.actions.deleteItem.cancelText"),
                true,
                new ConfirmationCallback() {

                    @Override
                    public void onSuccess() {
                        // Hands control to the inherited deletion flow; cancelling leaves the
                        // content untouched.
                        executeAfterConfirmation();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
        });
    }

    @Override
    protected void executeOnItem(JcrItemAdapter item) throws Exception {
        Node component = (Node) item.getJcrItem();
        // The node is picked before the editor selection is removed, because the default
        // getNodeToBeDeleted() reads that selection through the resolver.
        Node nodeToBeDeleted = getNodeToBeDeleted(component);
        variantManager.deleteVariant(nodeToBeDeleted);
        // Clears the stored selection for the component once the variant it may point at has been
        // deleted.
        editorVariantResolver.removeVariantForEditor(component);
        // The event carries the component's item id, not the deleted variant's, so listeners
        // refresh the component.
        eventBus.fireEvent(new ContentChangedEvent(item.getItemId()));
    }

    /**
     * Hook for subclasses. By default it returns the variant the resolver gives for the component;
     * DeleteAllComponentVariants returns the variants container instead.
     */
    protected Node getNodeToBeDeleted(Node node) throws RepositoryException {
        return editorVariantResolver.getVariantForEditor(node);
    }

    @Override
    protected String getSuccessMessage() {
        // The success text is keyed by the definition name under
        // personalization-components.actions.
        return i18n.translate("personalization-components.actions."+ getDefinition().getName() + ".success");
    }
}
