package info.magnolia.personalization.ui.pages.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.action.CreateVariantAction;
import info.magnolia.personalization.action.CreateVariantActionDefinition;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.NodeIterator;

/**
 * Creates a component variant and selects the last variant for the editor.
 */
public class CreateComponentVariantAction extends CreateVariantAction {

    private final JcrNodeAdapter item;
    private final Context context;
    private final EditorVariantResolver editorVariantResolver;

    /**
     * @param definition action definition
     * @param item jcr node adapter of the component
     * @param commandsManager commands manager
     * @param uiContext vaadin ui context
     * @param i18n manages all translation operations
     * @param eventBus handles event passing through all modules inside an app.
     * @param context context
     * @param editorVariantResolver resolves the variant selected for the editor
     */
    @Inject
    protected CreateComponentVariantAction(CreateVariantActionDefinition definition,
            JcrNodeAdapter item,
            CommandsManager commandsManager,
            UiContext uiContext,
            SimpleTranslator i18n,
            @Named("subapp") EventBus eventBus,
            Context context,
            EditorVariantResolver editorVariantResolver) {

        super(definition, item, commandsManager, uiContext, i18n, eventBus);

        this.item = item;
        this.context = context;
        this.editorVariantResolver = editorVariantResolver;
    }

    /**
     * Makes the newly created variant the editor's selection.
     */
    @Override
    protected void onPostExecute() throws Exception {
        // The last child of "variants" in iteration order is taken as the new variant. If
        // "variants" has no children, lastVariant stays the component itself and the component's
        // name is stored. getNode throws if "variants" does not exist.
        NodeIterator variants = item.getJcrItem().getNode("variants").getNodes();
        Node lastVariant = item.getJcrItem();
        while (variants.hasNext()) {
            lastVariant = variants.nextNode();
        }
        // The selection is stored before delegating to super.onPostExecute.
        editorVariantResolver.setVariantForEditor(item.getJcrItem(), lastVariant.getName());
        super.onPostExecute();
    }
}
