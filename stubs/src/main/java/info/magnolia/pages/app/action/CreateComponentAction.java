/* Stand-in for the host CMS API (not the real host): base of actions adding a component to an area: after the template choice, fill its dialog if it has one, save. */
package info.magnolia.pages.app.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.callback.DefaultEditorCallback;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.vaadin.gwt.client.shared.AreaElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;

import com.vaadin.v7.data.Property;

public abstract class CreateComponentAction extends AbstractAction<CreateComponentActionDefinition> {

    protected String newComponentPosition;
    private final EventBus eventBus;
    private final TemplateDefinitionRegistry templateDefinitionRegistry;
    private final SubAppContext subAppContext;
    private final FormDialogPresenterFactory formDialogPresenterFactory;

    public CreateComponentAction(CreateComponentActionDefinition definition, AreaElement area, EventBus eventBus, TemplateDefinitionRegistry templateDefinitionRegistry,
                                 SubAppContext subAppContext, FormDialogPresenterFactory formDialogPresenterFactory, Context ctx) {
        super(definition);
        this.eventBus = eventBus;
        this.templateDefinitionRegistry = templateDefinitionRegistry;
        this.subAppContext = subAppContext;
        this.formDialogPresenterFactory = formDialogPresenterFactory;
    }

    /**
     * Closes the template dialog and takes "position" out of the item into newComponentPosition; then opens the
     * chosen template's dialog if it has one and saves the new component on its success (or right away).
     */
    protected EditorCallback createTemplateSelectedCallback(JcrNodeAdapter item, FormDialogPresenter formDialogPresenter) {
        return new DefaultEditorCallback(formDialogPresenter) {
            @Override
            public void onSuccess(String actionName) {
                super.onSuccess(actionName);
                Property<?> position = item.getItemProperty("position");
                newComponentPosition = position == null ? null : (String) position.getValue();
                item.removeItemProperty("position");
                String dialog = dialogOf(item);
                if (dialog == null) {
                    save(item);
                    return;
                }
                FormDialogPresenter componentDialog = formDialogPresenterFactory.createFormDialogPresenter(dialog);
                componentDialog.start(item, dialog, subAppContext, new DefaultEditorCallback(componentDialog) {
                    @Override
                    public void onSuccess(String actionName) {
                        save(item);
                        super.onSuccess(actionName);
                    }
                });
            }
        };
    }

    private String dialogOf(JcrNodeAdapter item) {
        Property<?> template = item.getItemProperty("mgnl:template");
        try {
            return template == null ? null : StringUtils.trimToNull(templateDefinitionRegistry.getProvider((String) template.getValue()).get().getDialog());
        } catch (RuntimeException e) {
            // no such template
            return null;
        }
    }

    private void save(JcrNodeAdapter item) {
        try {
            item.applyChanges().getSession().save();
            eventBus.fireEvent(new ContentChangedEvent(item.getItemId()));
        } catch (RepositoryException e) {
            subAppContext.openNotification(MessageStyleTypeEnum.ERROR, false, e.getMessage());
        }
    }
}
