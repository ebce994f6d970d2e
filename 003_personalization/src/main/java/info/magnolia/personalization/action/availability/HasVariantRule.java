/*
 * Makes an action available when VariantManager.hasVariant is true for the node resolved by the
 * parent rule. Non-JCR items and repository errors make it unavailable. IsOrHasVariantRule
 * combines it with IsVariantRule.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;
import javax.jcr.Node;

/**
 * Indicates if a given node has a variant.
 */
public class HasVariantRule extends AbstractVariantRule {

    @Inject
    public HasVariantRule(VariantManager variantManager, EditorVariantResolver editorVariantResolver, Context context) {
        super(variantManager, editorVariantResolver, context);
    }

    @Override
    protected boolean isAvailableForNode(final Node testedNode) {
        return getVariantManager().hasVariant(testedNode);
    }

}
