/*
 * Deletes a component through the standard page-item deletion. It adds its own warning when the
 * component has variants and clears the editor's variant selection for each component it deletes.
 * execute() chooses the confirmation path; deletion then proceeds through executeOnItem(), which
 * removes the selection first and then lets the superclass delete the node.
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
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.framework.action.DeleteItemActionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.jcr.Node;

/**
 * Deletes a component, asking for confirmation first if it has variants, and removes its variant selection for the editor.
 */
public class DeleteComponentWithVariantsAction extends DeletePageItemAction {

    private final UiContext uiContext;
    private final SimpleTranslator i18n;
    private final VariantManager variantManager;
    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public DeleteComponentWithVariantsAction(DeleteItemActionDefinition definition, JcrNodeAdapter item, @Named("subapp") EventBus eventBus, Provider<Context> context, UiContext uiContext, SimpleTranslator i18n, VariantManager variantManager, EditorVariantResolver editorVariantResolver) {
        super(definition, item, eventBus, uiContext, i18n);
        this.uiContext = uiContext;
        this.i18n = i18n;
        this.variantManager = variantManager;
        this.editorVariantResolver = editorVariantResolver;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Only the first selected item is checked for variants, so the item list must not be
        // empty, and that item's JCR item must be a Node for the cast to succeed.
        if(variantManager.hasVariant((Node) getItems().get(0).getJcrItem())) {
            // Header and message keys are built from the definition name under
            // personalization-components.detail.actions.
            uiContext.openConfirmation(
                    MessageStyleTypeEnum.WARNING,
                    i18n.translate("personalization-components.detail.actions."+ getDefinition().getName() + ".confirmationHeader"),
                    i18n.translate("personalization-components.detail.actions."+ getDefinition().getName() + ".confirmationMessage"),
                    i18n.translate("ui-framework.actions.deleteItem.confirmText"),
                    i18n.translate("ui-framework.actions.deleteItem.cancelText"),
                    true,
                    new ConfirmationCallback() {

                        @Override
                        public void onSuccess() {
                            executeAfterConfirmation();
                        }

                        @Override
                        public void onCancel() {
                            // do nothing
                        }
                    });
        } else {
            // Components without variants go through the superclass's own execute() unchanged.
            super.execute();
        }
    }

    @Override
    protected void executeOnItem(JcrItemAdapter item) throws Exception {
        // The selection is cleared before the superclass deletes the node, while the component
        // still exists. The item must be a JcrNodeAdapter, or the cast throws ClassCastException.
        editorVariantResolver.removeVariantForEditor(((JcrNodeAdapter) item).getJcrItem());
        super.executeOnItem(item);
    }
}
