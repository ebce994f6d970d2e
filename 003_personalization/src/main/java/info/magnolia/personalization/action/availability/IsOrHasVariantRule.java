/*
 * Combines IsVariantRule and HasVariantRule, built directly from the injected collaborators, into
 * one rule that is available when either holds.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;

import javax.inject.Inject;

/**
 * A combined rule which is available if a given node either is a variant or has a variant.
 */
public class IsOrHasVariantRule extends AbstractAvailabilityRule {

    private final IsVariantRule isVariantRule;

    private final HasVariantRule hasVariantRule;

    @Inject
    public IsOrHasVariantRule(VariantManager variantManager, EditorVariantResolver variantResolver, Context context) {
        this.isVariantRule = new IsVariantRule(variantManager, variantResolver, context);
        this.hasVariantRule = new HasVariantRule(variantManager, variantResolver, context);
    }

    @Override
    public boolean isAvailableForItem(Object itemId) {
        // Short-circuits: HasVariantRule, with its own node lookup, is only consulted when
        // IsVariantRule returns false, e.g. for an original node that has variants.
        return isVariantRule.isAvailableForItem(itemId) || hasVariantRule.isAvailableForItem(itemId);
    }
    
}
