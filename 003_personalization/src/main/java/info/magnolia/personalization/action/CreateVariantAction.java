/*
 * Creates a variant of the item selected in the UI by running a command. It puts the item's
 * workspace under "repository" and its JCR identifier under "uuid", then runs the command named by
 * the definition's catalog and command through CommandsManager. Only after the command returns
 * does onPostExecute fire a ContentChangedEvent for the item on the sub app's event bus. Any
 * exception from these steps, the hook included, is rethrown as ActionExecutionException naming
 * the item id.
 */
package info.magnolia.personalization.action;

import info.magnolia.commands.CommandsManager;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Runs the configured command (createVariant) on the selected node, then tells the sub app that the content changed.
 */
public class CreateVariantAction extends AbstractAction<CreateVariantActionDefinition> {

    private final JcrNodeAdapter item;
    private final CommandsManager commandsManager;
    private final EventBus eventBus;

    @Inject
    public CreateVariantAction(CreateVariantActionDefinition definition, JcrNodeAdapter item, CommandsManager commandsManager, UiContext uiContext, SimpleTranslator i18n, @Named("subapp") EventBus eventBus) {
        super(definition);
        this.item = item;
        this.commandsManager = commandsManager;
        this.eventBus = eventBus;
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            Map<String, Object> params = new HashMap<>();
            // These keys match the repository and uuid setters of CreateVariantCommand.
            params.put("repository", item.getWorkspace());
            params.put("uuid", item.getJcrItem().getIdentifier());
            commandsManager.executeCommand(getDefinition().getCatalog(), getDefinition().getCommand(), params);
            onPostExecute();
        } catch (Exception e) {
            throw new ActionExecutionException("Unable to create a variant of " + item.getItemId(), e);
        }
    }

    /**
     * Hook run after a successful command; an exception here fails the whole action.
     */
    protected void onPostExecute() throws Exception {
        eventBus.fireEvent(new ContentChangedEvent(item.getItemId()));
    }
}
