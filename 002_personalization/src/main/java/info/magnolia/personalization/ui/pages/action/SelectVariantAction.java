/*
 * Selects a variant of a page-editor element for display. It reads the variant name from the
 * action parameters and loads the element's node through the context's session by workspace and
 * path. It then stores the choice through EditorVariantResolver and fires a content-changed event
 * on the sub-app bus so the editor shows the selected variant.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.vaadin.gwt.client.shared.AbstractElement;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects the variant passed in the parameters for display in the page editor.
 */
public class SelectVariantAction extends AbstractAction<SelectVariantAction.Definition> {
    private static final Logger log = LoggerFactory.getLogger(SelectVariantAction.class);
    /**
     * Key under which callers must pass the variant to select.
     */
    public static final String VARIANT_NAME_PARAMETER = "variantName";
    private final EventBus eventBus;
    private final AbstractElement item;
    private final Context context;
    private final EditorVariantResolver editorVariantResolver;
    private final Map<String, String> parameters;

    @Inject
    public SelectVariantAction(Definition definition, AbstractElement item, @Named("subapp") EventBus subappEventBus , EditorVariantResolver editorVariantResolver, Context webContext, Map<String, String> parameters) {
        super(definition);
        this.eventBus = subappEventBus;
        this.item = item;
        this.context = webContext;
        this.editorVariantResolver = editorVariantResolver;
        this.parameters = parameters;
    }

    @Override
    public void execute() throws ActionExecutionException {
        // Without the key the action only logs and returns, so no variant is set and no event is
        // fired. A key that is present but mapped to null passes this check.
        if (!parameters.containsKey(VARIANT_NAME_PARAMETER)) {
            log.error("Expected variant to be passed for selection in the page-editor, but got nothing.");
            return;
        }
        try {
            final String variantName = parameters.get(VARIANT_NAME_PARAMETER);
            // The element carries only a workspace and a path, so the node is looked up live. A
            // missing path makes getNode throw, which ends up as an ActionExecutionException.
            final Node node = context.getJCRSession(item.getWorkspace()).getNode(item.getPath());

            editorVariantResolver.setVariantForEditor(node, variantName);

            // The event id is built from the node's identifier plus its workspace, not from the
            // path that was used for the lookup.
            eventBus.fireEvent(new ContentChangedEvent(new JcrItemId(node.getIdentifier(), item.getWorkspace())));
        } catch (RepositoryException e) {
            throw new ActionExecutionException(e);
        }
    }

    public static class Definition extends ConfiguredActionDefinition {
        public Definition() {
            setImplementationClass(SelectVariantAction.class);
        }
    }
}
