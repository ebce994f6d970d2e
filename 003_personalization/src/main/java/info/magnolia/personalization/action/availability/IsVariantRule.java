package info.magnolia.personalization.action.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;
import javax.jcr.Node;

/**
 * Indicates if a given node is a variant.
 */
public class IsVariantRule extends AbstractVariantRule {
    /**
     * @param variantManager The variantManager instance used to check whether the node is a variant.
     */
    @Inject
    public IsVariantRule(VariantManager variantManager, EditorVariantResolver editorVariantResolver, Context context) {
        super(variantManager, editorVariantResolver, context);
    }

    @Override
    public boolean isAvailableForItem(Object itemId) {
        if (itemId == null) {
            return false;
        }
        return super.isAvailableForItem(itemId);
    }

    @Override
    protected boolean isAvailableForNode(Node testedNode) {
        return getVariantManager().isVariant(testedNode);
    }

}
