/* Stand-in for the host CMS API (not the real host): base of actions editing a page element in its dialog. */
package info.magnolia.pages.app.action;

import info.magnolia.context.MgnlContext;
import info.magnolia.event.EventBus;
import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.RepositoryException;

public abstract class EditElementAction extends AbstractAction<EditElementActionDefinition> {

    public EditElementAction(JcrItemAdapter item, EditElementActionDefinition definition, AbstractElement element, SubAppContext subAppContext,
                             EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory) {
        super(definition);
    }

    protected static JcrItemAdapter resolveItemForDeprecations(AbstractElement element, SubAppContext subAppContext, EventBus eventBus) {
        try {
            return new JcrNodeAdapter(MgnlContext.getJCRSession(element.getWorkspace()).getNode(element.getPath()));
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }
}
