/* Stand-in for the host CMS API (not the real host): deletes the page item right away, saves, and reports the result. */
package info.magnolia.pages.app.action;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.framework.action.DeleteItemActionDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;

public class DeletePageItemAction extends AbstractAction<DeleteItemActionDefinition> {

    private final JcrItemAdapter item;
    private final EventBus eventBus;
    private final UiContext uiContext;
    private final SimpleTranslator i18n;

    public DeletePageItemAction(DeleteItemActionDefinition definition, JcrItemAdapter item, EventBus eventBus, UiContext uiContext, SimpleTranslator i18n) {
        super(definition);
        this.item = item;
        this.eventBus = eventBus;
        this.uiContext = uiContext;
        this.i18n = i18n;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Deletes at once with no confirmation step, unlike the host's delete actions, which ask
        // the user to confirm first and only then call executeAfterConfirmation.
        executeAfterConfirmation();
    }

    protected void executeAfterConfirmation() {
        try {
            Session session = item.getJcrItem().getSession();
            executeOnItem(item);
            session.save();
            uiContext.openNotification(MessageStyleTypeEnum.INFO, true, getSuccessMessage());
        } catch (Exception e) {
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, false, i18n.translate("ui-framework.actions.deleteItem.error") + " " + e.getMessage());
        }
    }

    protected void executeOnItem(JcrItemAdapter item) throws Exception {
        Node parent = item.getJcrItem().getParent();
        item.getJcrItem().remove();
        eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(parent)));
    }

    protected String getSuccessMessage() {
        return i18n.translate("ui-framework.actions.deleteItem.success");
    }

    protected List<JcrItemAdapter> getItems() {
        return List.of(item);
    }

    protected UiContext getUiContext() {
        return uiContext;
    }
}
