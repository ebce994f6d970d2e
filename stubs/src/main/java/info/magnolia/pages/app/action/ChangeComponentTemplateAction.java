/* Stand-in for the host CMS API (not the real host): opens the configured dialog on the component; on success the changes (the new template) are saved. */
package info.magnolia.pages.app.action;

import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.callback.DefaultEditorCallback;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.gwt.client.shared.ComponentElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.jcr.RepositoryException;

public class ChangeComponentTemplateAction extends AbstractAction<ChangeComponentTemplateActionDefinition> {

    private final JcrNodeAdapter item;
    private final UiContext uiContext;
    private final EventBus eventBus;
    private final FormDialogPresenterFactory formDialogPresenterFactory;

    public ChangeComponentTemplateAction(ChangeComponentTemplateActionDefinition definition, JcrNodeAdapter item, ComponentElement element, UiContext uiContext,
                                         EventBus eventBus, TemplateDefinitionRegistry templateDefinitionRegistry,
                                         FormDialogPresenterFactory formDialogPresenterFactory, I18nizer i18nizer) {
        super(definition);
        this.item = item;
        this.uiContext = uiContext;
        this.eventBus = eventBus;
        this.formDialogPresenterFactory = formDialogPresenterFactory;
    }

    protected JcrNodeAdapter getItem() {
        return item;
    }

    @Override
    public void execute() {
        JcrNodeAdapter item = getItem();
        String dialogName = getDefinition().getDialogName();
        FormDialogPresenter presenter = formDialogPresenterFactory.createFormDialogPresenter(dialogName);
        presenter.start(item, dialogName, uiContext, new DefaultEditorCallback(presenter) {
            @Override
            public void onSuccess(String actionName) {
                try {
                    item.applyChanges().getSession().save();
                    eventBus.fireEvent(new ContentChangedEvent(item.getItemId()));
                } catch (RepositoryException e) {
                    uiContext.openNotification(MessageStyleTypeEnum.ERROR, false, e.getMessage());
                }
                super.onSuccess(actionName);
            }
        });
    }
}
