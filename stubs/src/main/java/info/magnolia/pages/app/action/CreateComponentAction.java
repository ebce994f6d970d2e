/* Stand-in for the host CMS API (not the real host): adds a component to an area: choose its template (dialog when several), fill its dialog if it has one, save. */
package info.magnolia.pages.app.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.vaadin.gwt.client.shared.AreaElement;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNewNodeAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;

import com.vaadin.v7.data.Property;

/**
 * The template dialog "pages:newComponent" may set "position" on the new item; it is taken out of the item into
 * newComponentPosition before the node is written ("top" puts the new component first in the area).
 */
public class CreateComponentAction extends AbstractAction<CreateComponentActionDefinition> {

    public static final String NEW_COMPONENT_DIALOG = "pages:newComponent";
    public static final String POSITION = "position";

    protected String newComponentPosition;
    private final AreaElement area;
    private final EventBus eventBus;
    private final TemplateDefinitionRegistry templateDefinitionRegistry;
    private final SubAppContext subAppContext;
    private final FormDialogPresenterFactory formDialogPresenterFactory;
    private final Context ctx;

    @Inject
    public CreateComponentAction(CreateComponentActionDefinition definition, AreaElement area, @Named("subapp") EventBus eventBus, TemplateDefinitionRegistry templateDefinitionRegistry,
                                 SubAppContext subAppContext, FormDialogPresenterFactory formDialogPresenterFactory, Context ctx) {
        super(definition);
        this.area = area;
        this.eventBus = eventBus;
        this.templateDefinitionRegistry = templateDefinitionRegistry;
        this.subAppContext = subAppContext;
        this.formDialogPresenterFactory = formDialogPresenterFactory;
        this.ctx = ctx;
    }

    @Override
    public void execute() throws ActionExecutionException {
        String[] available = StringUtils.split(StringUtils.defaultString(area.getAvailableComponents()), ',');
        if (available.length == 0) {
            return;
        }
        try {
            JcrNodeAdapter item = new JcrNewNodeAdapter(ctx.getJCRSession(area.getWorkspace()).getNode(area.getPath()), "mgnl:component") {
                @Override
                public Node applyChanges() throws RepositoryException {
                    Node node = super.applyChanges();
                    if ("top".equals(newComponentPosition)) {
                        NodeUtil.orderFirst(node);
                    }
                    return node;
                }
            };
            FormDialogPresenter presenter = formDialogPresenterFactory.createFormDialogPresenter(NEW_COMPONENT_DIALOG);
            EditorCallback callback = createTemplateSelectedCallback(item, presenter);
            if (available.length > 1) {
                presenter.start(item, NEW_COMPONENT_DIALOG, subAppContext, callback);
            } else {
                item.addItemProperty("mgnl:template", new DefaultProperty<>(String.class, available[0]));
                callback.onSuccess(getDefinition().getName());
            }
        } catch (RepositoryException e) {
            throw new ActionExecutionException(e);
        }
    }

    /**
     * Closes the template dialog; then opens the chosen template's dialog on the item if it has one, and saves
     * the new component when that succeeds (or right away without a dialog).
     */
    protected EditorCallback createTemplateSelectedCallback(final JcrNodeAdapter item, final FormDialogPresenter formDialogPresenter) {
        return new EditorCallback() {
            @Override
            public void onSuccess(String actionName) {
                formDialogPresenter.closeDialog();
                Property<?> position = item.getItemProperty(POSITION);
                newComponentPosition = position == null || position.getValue() == null ? null : position.getValue().toString();
                item.removeItemProperty(POSITION);
                String dialog = dialogOf(item);
                if (dialog == null) {
                    save(item);
                    return;
                }
                final FormDialogPresenter componentDialog = formDialogPresenterFactory.createFormDialogPresenter(dialog);
                componentDialog.start(item, dialog, subAppContext, new EditorCallback() {
                    @Override
                    public void onSuccess(String actionName) {
                        save(item);
                        componentDialog.closeDialog();
                    }

                    @Override
                    public void onCancel() {
                        componentDialog.closeDialog();
                    }
                });
            }

            @Override
            public void onCancel() {
                formDialogPresenter.closeDialog();
            }
        };
    }

    private String dialogOf(JcrNodeAdapter item) {
        Property<?> template = item.getItemProperty("mgnl:template");
        if (template == null || template.getValue() == null) {
            return null;
        }
        try {
            TemplateDefinition definition = templateDefinitionRegistry.getProvider(template.getValue().toString()).get();
            return StringUtils.trimToNull(definition.getDialog());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void save(JcrNodeAdapter item) {
        try {
            Node node = item.applyChanges();
            node.getSession().save();
            eventBus.fireEvent(new ContentChangedEvent(JcrItemUtil.getItemId(node)));
        } catch (RepositoryException e) {
            subAppContext.openNotification(MessageStyleTypeEnum.ERROR, false, e.getMessage());
        }
    }
}
