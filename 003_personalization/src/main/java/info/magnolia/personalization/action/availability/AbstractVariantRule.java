/*
 * Base for availability rules that judge a JCR item by its variant status. isAvailableForItem
 * accepts only JcrItemId values and loads the node by workspace and UUID. It then lets the
 * EditorVariantResolver pick the node the editor works on and hands that node to the subclass's
 * isAvailableForNode. Any other item type, and any repository failure, yields false.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclass for availability rules which verify whether a node has or is a variant.
 */
public abstract class AbstractVariantRule extends AbstractAvailabilityRule {

    private static final Logger log = LoggerFactory.getLogger(AbstractVariantRule.class);

    /**
     * Exposed to subclasses through getVariantManager; this class itself only uses the resolver
     * and the context.
     */
    private final VariantManager variantManager;

    private final EditorVariantResolver editorVariantResolver;

    private final Context context;

    @Inject
    public AbstractVariantRule(VariantManager variantManager, EditorVariantResolver variantResolver, Context context) {
        this.editorVariantResolver = variantResolver;
        this.context = context;
        this.variantManager = variantManager;
    }

    @Override
    protected boolean isAvailableForItem(final Object itemId) {
        try {
            if (itemId instanceof JcrItemId) {
                final JcrItemId jcrItemId = (JcrItemId) itemId;
                return isAvailableForNode(getNode(jcrItemId));
            }
            return false;
        } catch (RepositoryException e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Subclasses test the node returned by getVariantForEditor, not necessarily the node found by
     * UUID.
     */
    protected Node getNode(JcrItemId jcrItemId) throws RepositoryException {
        Node originalNode = context.getJCRSession(jcrItemId.getWorkspace()).getNodeByIdentifier(jcrItemId.getUuid());
        return editorVariantResolver.getVariantForEditor(originalNode);
    }

    protected abstract boolean isAvailableForNode(final Node testedNode);

    protected VariantManager getVariantManager() {
        return variantManager;
    }

    protected Context getContext() {
        return context;
    }
}
