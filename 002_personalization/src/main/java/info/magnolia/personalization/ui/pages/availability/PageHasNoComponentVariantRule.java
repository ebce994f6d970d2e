/*
 * Availability rule that loads the node for a JcrItemId through the context session. It returns
 * true only when PersonalizedDescendantsVisitor finds no personalized descendant under that node.
 * PageVariantAllowedRule builds on this check and bypasses it when nested variants are allowed.
 */
package info.magnolia.personalization.ui.pages.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.PersonalizedDescendantsVisitor;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AbstractAvailabilityRule} which returns true if the item represents a node without any personalized descendants.
 */
public class PageHasNoComponentVariantRule extends AbstractAvailabilityRule {

    private final static Logger log = LoggerFactory.getLogger(PageHasNoComponentVariantRule.class);
    private final VariantManager variantManager;
    private final Context context;

    @Inject
    public PageHasNoComponentVariantRule(VariantManager variantManager, Context context) {
        this.variantManager = variantManager;
        this.context = context;
    }

    @Override
    protected boolean isAvailableForItem(Object itemId) {
        // Any item id that is not a JcrItemId, including null, makes the rule unavailable.
        if (itemId instanceof JcrItemId) {
            final JcrItemId jcrItemId = (JcrItemId) itemId;
            try {
                final Node node = context.getJCRSession(jcrItemId.getWorkspace()).getNodeByIdentifier(jcrItemId.getUuid());
                return !PersonalizedDescendantsVisitor.hasPersonalizedDescendants(variantManager, node);
            } catch (RepositoryException e) {
                // A lookup failure, such as an unknown identifier, is logged, and the method then
                // falls through to return false.
                log.error(e.getMessage(), e);
            }
        }
        return false;
    }
}
