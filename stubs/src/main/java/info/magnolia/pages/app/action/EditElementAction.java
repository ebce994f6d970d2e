/* Stand-in for the host CMS API (not the real host): opens the element's dialog on its node; on success the node's content changed. */
package info.magnolia.pages.app.action;

import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.callback.DefaultEditorCallback;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.RepositoryException;

public class EditElementAction extends AbstractAction<EditElementActionDefinition> {

    private final JcrItemAdapter item;
    private final AbstractElement element;
    private final SubAppContext subAppContext;
    private final EventBus eventBus;
    private final FormDialogPresenterFactory dialogPresenterFactory;

    @Inject
    public EditElementAction(JcrItemAdapter item, EditElementActionDefinition definition, AbstractElement element, SubAppContext subAppContext,
                             @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory) {
        super(definition);
        this.item = item;
        this.element = element;
        this.subAppContext = subAppContext;
        this.eventBus = eventBus;
        this.dialogPresenterFactory = dialogPresenterFactory;
    }

    /**
     * A node adapter for the element's node, read from the current context.
     */
    protected static JcrItemAdapter resolveItemForDeprecations(AbstractElement element, SubAppContext subAppContext, EventBus eventBus) {
        try {
            return new JcrNodeAdapter(MgnlContext.getJCRSession(element.getWorkspace()).getNode(element.getPath()));
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }

    @Override
    public void execute() throws ActionExecutionException {
        final String dialogId = element.getDialog();
        final FormDialogPresenter presenter = dialogPresenterFactory.createFormDialogPresenter(dialogId);
        presenter.start(item, dialogId, subAppContext, new DefaultEditorCallback(presenter) {
            @Override
            public void onSuccess(String actionName) {
                eventBus.fireEvent(new ContentChangedEvent(item.getItemId()));
                super.onSuccess(actionName);
            }
        });
    }
}
