/* Stand-in for the host CMS API (not the real host): deletes the selected page items, saves, and reports the result. */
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

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * execute deletes right away (no prompt). Each item is deleted by executeOnItem and its session saved; a
 * failure stops there and is shown as an error notification, success as an info notification.
 */
public class DeletePageItemAction extends AbstractAction<DeleteItemActionDefinition> {

    private static final Logger log = LoggerFactory.getLogger(DeletePageItemAction.class);

    private final List<JcrItemAdapter> items;
    private final EventBus eventBus;
    private final UiContext uiContext;
    private final SimpleTranslator i18n;

    @Inject
    public DeletePageItemAction(DeleteItemActionDefinition definition, JcrItemAdapter item, @Named("subapp") EventBus eventBus, UiContext uiContext, SimpleTranslator i18n) {
        super(definition);
        this.items = Collections.singletonList(item);
        this.eventBus = eventBus;
        this.uiContext = uiContext;
        this.i18n = i18n;
    }

    @Override
    public void execute() throws ActionExecutionException {
        executeAfterConfirmation();
    }

    protected void executeAfterConfirmation() {
        try {
            for (JcrItemAdapter item : items) {
                Session session = item.getJcrItem().getSession();
                executeOnItem(item);
                session.save();
            }
            uiContext.openNotification(MessageStyleTypeEnum.INFO, true, getSuccessMessage());
        } catch (Exception e) {
            log.error("Cannot delete {}", items, e);
            uiContext.openNotification(MessageStyleTypeEnum.ERROR, false, i18n.translate("ui-framework.actions.deleteItem.error") + " " + e.getMessage());
        }
    }

    /**
     * Removes the item; its parent's content changed.
     */
    protected void executeOnItem(JcrItemAdapter item) throws Exception {
        Node parent = item.getJcrItem().getParent();
        item.getJcrItem().remove();
        eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(parent)));
    }

    protected String getSuccessMessage() {
        return i18n.translate("ui-framework.actions.deleteItem.success");
    }

    protected List<JcrItemAdapter> getItems() {
        return items;
    }

    protected UiContext getUiContext() {
        return uiContext;
    }
}
