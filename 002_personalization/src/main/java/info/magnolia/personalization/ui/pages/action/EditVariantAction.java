/*
 * Opens an element's edit dialog on the variant the editor shows for that element rather than on
 * the element's own node. execute() looks up the element's node, records its id, swaps the node
 * for the resolved variant and starts an element-aware form dialog on it. On save, it announces a
 * change to the original element and finishes through the default editor callback. The other
 * constructors delegate to the injectable one, filling the arguments they lack from the component
 * provider.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.action.EditElementAction;
import info.magnolia.pages.app.action.EditElementActionDefinition;
import info.magnolia.personalization.ui.pages.dialog.CurrentEditorElementHolder;
import info.magnolia.personalization.ui.pages.dialog.ElementAwareFormDialogPresenter;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.dialog.callback.DefaultEditorCallback;
import info.magnolia.ui.dialog.formdialog.FormDialogPresenterFactory;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Subclass of {@link EditElementAction} that will pick variant for edit rather than main component for edit.
 */
public class EditVariantAction extends EditElementAction {

    /**
     * Copies of constructor arguments that execute() uses directly.
     */
    private final AbstractElement element;
    private final SubAppContext subAppContext;
    private final EventBus eventBus;
    private final FormDialogPresenterFactory dialogPresenterFactory;
    private final Context context;
    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public EditVariantAction(
            JcrItemAdapter item,
            EditElementActionDefinition definition,
            AbstractElement element,
            SubAppContext subAppContext,
            @Named("subapp") EventBus eventBus,
            FormDialogPresenterFactory dialogPresenterFactory,
            Context context,
            EditorVariantResolver editorVariantResolver
    ) {
        super(item, definition, element, subAppContext, eventBus, dialogPresenterFactory);
        this.element = element;
        this.subAppContext = subAppContext;
        this.eventBus = eventBus;
        this.dialogPresenterFactory = dialogPresenterFactory;
        this.context = context;
        this.editorVariantResolver = editorVariantResolver;
    }

    /**
     * Delegates to the injectable constructor, swapping the order of context and resolver to match
     * its signature.
     */
    public EditVariantAction(JcrItemAdapter item, EditElementActionDefinition definition, AbstractElement element, SubAppContext subAppContext, @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, EditorVariantResolver editorVariantResolver, Context context, CurrentEditorElementHolder elementHolder, TemplateDefinitionAssignment templateDefinitionAssignment) {
        this(item, definition, element, subAppContext, eventBus, dialogPresenterFactory, context, editorVariantResolver);
    }

    /**
     * Derives the item from the element through the inherited resolveItemForDeprecations and
     * fetches TemplateDefinitionAssignment from the component provider.
     */
    public EditVariantAction(EditElementActionDefinition definition, AbstractElement element, SubAppContext subAppContext, @Named("subapp") EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, EditorVariantResolver editorVariantResolver, Context context, CurrentEditorElementHolder elementHolder) {
        this(
                resolveItemForDeprecations(element, subAppContext, eventBus),
                definition,
                element,
                subAppContext,
                eventBus,
                dialogPresenterFactory,
                editorVariantResolver,
                context,
                elementHolder,
                Components.getComponent(TemplateDefinitionAssignment.class)
        );
    }

    /**
     * Accepts SelectVariantForDialogAction.Definition, which is passed on as an
     * EditElementActionDefinition. CurrentEditorElementHolder and TemplateDefinitionAssignment are
     * fetched from the component provider.
     */
    @Deprecated
    public EditVariantAction(SelectVariantForDialogAction.Definition definition, AbstractElement element, SubAppContext subAppContext, EventBus eventBus, FormDialogPresenterFactory dialogPresenterFactory, Context context, EditorVariantResolver editorVariantResolver) {
        this(resolveItemForDeprecations(element, subAppContext, eventBus),
                definition,
                element,
                subAppContext,
                eventBus,
                dialogPresenterFactory,
                editorVariantResolver,
                context,
                Components.getComponent(CurrentEditorElementHolder.class),
                Components.getComponent(TemplateDefinitionAssignment.class)

        );
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            String workspace = element.getWorkspace();
            String path = element.getPath();
            Session session = context.getJCRSession(workspace);
            // A null or missing element path falls back to the root node "/".
            if (path == null || !session.itemExists(path)) {
                path = "/";
            }
            Node node = session.getNode(path);
            // The id is taken from the element's own node before the swap below, so the later
            // ContentChangedEvent names the element and not its variant.
            final JcrItemId jcrItemId = new JcrItemId(node.getIdentifier(), workspace);

            // From here on, node is the variant the resolver selects for the editor, and the
            // dialog edits that node.
            node = editorVariantResolver.getVariantForEditor(node);

            final JcrNodeAdapter item = new JcrNodeAdapter(node);

            String dialogId = element.getDialog();
            // The factory must return an ElementAwareFormDialogPresenter for this dialog id, or
            // the cast throws ClassCastException.
            ElementAwareFormDialogPresenter formDialogPresenter = (ElementAwareFormDialogPresenter) dialogPresenterFactory.createFormDialogPresenter(dialogId);
            // The element is set before start(), so the presenter already holds it when the dialog
            // opens.
            formDialogPresenter.setElement(element);
            formDialogPresenter.start(item, dialogId, subAppContext, new DefaultEditorCallback(formDialogPresenter) {
                @Override
                public void onSuccess(String actionName) {
                    // The event is fired before the default handling, which then receives the
                    // definition's name rather than the actionName passed in.
                    eventBus.fireEvent(new ContentChangedEvent(jcrItemId));
                    super.onSuccess(getDefinition().getName());
                }
            });
        } catch (RepositoryException e) {
            // JCR failures from session access or node lookup surface as ActionExecutionException.
            throw new ActionExecutionException(e);
        }
    }

    /**
     * Gives subclasses access to the private context field.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Gives subclasses access to the private resolver field, so they can resolve variants the same
     * way as execute().
     */
    protected EditorVariantResolver getEditorVariantResolver() {
        return editorVariantResolver;
    }

}
