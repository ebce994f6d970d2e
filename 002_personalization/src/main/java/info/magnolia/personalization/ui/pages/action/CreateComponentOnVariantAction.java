/*
 * Starts the new-component workflow, but places the new component in the matching area of the
 * variant the editor shows for the area's owner. execute() resolves the area node in JCR and maps
 * it onto the variant. It then prepares an unsaved mgnl:component item there. Finally it either
 * opens the pages:newComponent dialog or, when only one component type is allowed, feeds that type
 * straight to the inherited template-selected callback.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.pages.app.action.CreateComponentAction;
import info.magnolia.pages.app.action.CreateComponentActionDefinition;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenter;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.form.EditorCallback;
import info.magnolia.ui.vaadin.gwt.client.shared.AreaElement;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;
import info.magnolia.ui.vaadin.integration.jcr.JcrNewNodeAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates new components in the area of the variant currently selected in the editor.
 */
public class CreateComponentOnVariantAction extends CreateComponentAction {

    private static final Logger log = LoggerFactory.getLogger(CreateComponentOnVariantAction.class);

    /**
     * Kept as fields because execute() is re-implemented here and needs these dependencies itself,
     * in addition to passing them to the superclass.
     */
    private final AreaElement area;
    private final Context ctx;
    private final FormDialogPresenterFactory formDialogPresenterFactory;
    private final SubAppContext subAppContext;
    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public CreateComponentOnVariantAction(
            CreateComponentActionDefinition definition,
            AreaElement area,
            @Named("subapp") EventBus eventBus,
            TemplateDefinitionRegistry templateDefinitionRegistry,
            SubAppContext subAppContext,
            FormDialogPresenterFactory formDialogPresenterFactory,
            Context ctx,
            EditorVariantResolver editorVariantResolver) {

        super(definition, area, eventBus, templateDefinitionRegistry, subAppContext, formDialogPresenterFactory, ctx);
        this.area = area;
        this.ctx = ctx;
        this.formDialogPresenterFactory = formDialogPresenterFactory;
        this.subAppContext = subAppContext;
        this.editorVariantResolver = editorVariantResolver;
    }

    @Override
    public void execute() throws ActionExecutionException {
        final String workspace = area.getWorkspace();
        String path = area.getPath();
        try {
            Session session = ctx.getJCRSession(workspace);
            // A null or missing area path falls back to the workspace root "/", so the lookups
            // below start from a node that exists.
            if (path == null || !session.itemExists(path)) {
                path = "/";
            }
            // An area whose available-components list is blank gets no component; the else branch
            // only logs a warning.
            if (StringUtils.isNotBlank(area.getAvailableComponents())) {
                Node areaNode = session.getNode(path);
                Node parentNode = areaNode.getParent();
                // The area's parent is replaced by the variant the editor shows for it, and the
                // area of the same name is then looked up under that variant. If the variant has
                // no child of that name, JCR throws PathNotFoundException, which ends as an
                // ActionExecutionException.
                parentNode = editorVariantResolver.getVariantForEditor(parentNode);
                areaNode = parentNode.getNode(areaNode.getName());

                // The new node is typed mgnl:component and is only written when applyChanges()
                // runs. The override then moves it to the first position among its siblings when
                // the inherited newComponentPosition equals "top".
                JcrNodeAdapter item = new JcrNewNodeAdapter(areaNode, "mgnl:component") {
                    @Override
                    public Node applyChanges() throws RepositoryException {
                        final Node node = super.applyChanges();
                        if ("top".equals(newComponentPosition)) {
                            NodeUtil.orderFirst(node);
                        }
                        return node;
                    }
                };
                // The item gets a jcrName property of "0" whichever branch below runs.
                item.addItemProperty("jcrName", new DefaultProperty(String.class, "0"));

                FormDialogPresenter formDialogPresenter = formDialogPresenterFactory.createFormDialogPresenter("pages:newComponent");
                // One callback serves both branches, so the dialog path and the shortcut finish
                // through the same code.
                EditorCallback callback = createTemplateSelectedCallback(item, formDialogPresenter);
                // The list is comma separated: "a,b" yields two entries and opens the dialog so
                // the user can pick, while "a" yields one entry and takes the shortcut.
                if (area.getAvailableComponents().split(",").length > 1) {
                    formDialogPresenter.start(item, "pages:newComponent", subAppContext, callback);
                } else {
                    // when there is only one compatible component available we continue with that and short circuit this detailed workflow
                    item.addItemProperty("mgnl:template", new DefaultProperty(String.class, area.getAvailableComponents()));
                    // With a single entry, the whole list string is used as the template id. The
                    // callback is then invoked directly, with the definition's name as the action
                    // name.
                    callback.onSuccess(getDefinition().getName());
                }

            } else {
                // Nothing is created and no exception is raised.
                log.warn("No available components defined for {} area.", area.getPath());
            }
        } catch (RepositoryException e) {
            // JCR failures from session access or node lookups surface as
            // ActionExecutionException.
            throw new ActionExecutionException(e);
        }
    }

}
