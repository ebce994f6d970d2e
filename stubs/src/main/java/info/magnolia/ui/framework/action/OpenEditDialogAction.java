/* Stand-in for the host CMS API (not the real host): opens the configured form dialog on an item; on success the item's content changed. */
package info.magnolia.ui.framework.action;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.callback.DefaultEditorCallback;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;

import com.vaadin.v7.data.Item;

/**
 * The translator argument is ignored and a missing dialog is not checked for, unlike the real
 * action, which shows an error notification when no dialog of that name is registered.
 */
public class OpenEditDialogAction extends AbstractAction<OpenEditDialogActionDefinition> {

    private final Item itemToEdit;
    private final FormDialogPresenterFactory formDialogPresenterFactory;
    private final UiContext uiContext;
    private final EventBus eventBus;
    private final ContentConnector contentConnector;

    public OpenEditDialogAction(OpenEditDialogActionDefinition definition, Item itemToEdit, FormDialogPresenterFactory formDialogPresenterFactory, UiContext uiContext,
                                EventBus eventBus, SimpleTranslator i18n, ContentConnector contentConnector) {
        super(definition);
        this.itemToEdit = itemToEdit;
        this.formDialogPresenterFactory = formDialogPresenterFactory;
        this.uiContext = uiContext;
        this.eventBus = eventBus;
        this.contentConnector = contentConnector;
    }

    @Override
    public void execute() {
        String dialogName = getDefinition().getDialogName();
        FormDialogPresenter presenter = formDialogPresenterFactory.createFormDialogPresenter(dialogName);
        presenter.start(itemToEdit, dialogName, uiContext, new DefaultEditorCallback(presenter) {
            @Override
            public void onSuccess(String actionName) {
                eventBus.fireEvent(new ContentChangedEvent(contentConnector.getItemId(itemToEdit), true));
                super.onSuccess(actionName);
            }
        });
    }
}
