/*
 * Toggles the boolean mgnl:hideOriginal property on the injected node and updates last-modified
 * stamps on that node and on its ancestors up to the nearest page. It then saves everything in one
 * session save and fires a content-changed event on the sub-app bus. All the work happens in
 * execute.
 */
package info.magnolia.personalization.ui.pages.action;

import info.magnolia.event.EventBus;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.inject.Named;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Action to switch on/off the node-property 'mgnl:hideOriginal'.
 */
public class HideOrShowOriginalNodeAction extends AbstractAction<HideOrShowOriginalNodeAction.Definition> {

    private final EventBus eventBus;
    private final JcrNodeAdapter item;

    @Inject
    public HideOrShowOriginalNodeAction(Definition definition, JcrNodeAdapter item, @Named("subapp") EventBus eventBus) {
        super(definition);
        this.item = item;
        this.eventBus = eventBus;
    }

    @Override
    public void execute() throws ActionExecutionException {
        try {
            Node node = item.getJcrItem();
            // A missing property counts as false, so the first run on a node sets it to true.
            boolean previousValue = false;
            if (node.hasProperty("mgnl:hideOriginal")) {
                previousValue = node.getProperty("mgnl:hideOriginal").getBoolean();
            }
            node.setProperty("mgnl:hideOriginal", !previousValue);

            // set and propagate last modification date
            NodeTypes.LastModified.update(node);
            // The do-while always moves to the parent at least once, even when the toggled node is
            // itself a page. It then stops at the first ancestor whose primary type is mgnl:page.
            // If there is no such ancestor, getParent on the root throws, and that error is
            // wrapped below.
            do {
                node = node.getParent();
                NodeTypes.LastModified.update(node);
            } while (!"mgnl:page".equals(node.getPrimaryNodeType().getName()));
            // One save persists the toggle and every timestamp together, and a failure leaves none
            // of them saved.
            node.getSession().save();

            // The id is taken from item.getJcrItem() again because node now points at the page
            // ancestor, not at the toggled node.
            Object itemId = JcrItemUtil.getItemId(item.getJcrItem());
            eventBus.fireEvent(new ContentChangedEvent(itemId, true));
        } catch (RepositoryException e) {
            throw new ActionExecutionException(e);
        }
    }

    public static class Definition extends ConfiguredActionDefinition {
        @Inject
        public Definition() {
            setImplementationClass(HideOrShowOriginalNodeAction.class);
        }
    }
}
