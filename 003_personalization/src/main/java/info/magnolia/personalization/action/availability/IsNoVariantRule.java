/*
 * Inverts IsVariantRule.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;

/**
 * Indicates if a given node is NOT a variant.
 */
public class IsNoVariantRule extends IsVariantRule {

    @Inject
    public IsNoVariantRule(VariantManager variantManager, EditorVariantResolver variantResolver, Context context) {
        super(variantManager, variantResolver, context);
    }

    /**
     * @return negated IsVariantRule
     */
    @Override
    public boolean isAvailableForItem(Object itemId) {
        // The negation flips every false from the parent, so null ids, non-JCR items and
        // repository errors all make this rule available, not only nodes that are not variants.
        return !super.isAvailableForItem(itemId);
    }

}
