package info.magnolia.personalization.ui.pages.availability;

import info.magnolia.context.Context;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.personalization.action.availability.HasVariantRule;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * A reverse of a {@link info.magnolia.personalization.action.availability.HasVariantRule}, applied to the closest page that is not a variant.
 *
 * @see info.magnolia.personalization.action.availability.HasVariantRule
 */
public class ParentPageHasNoVariantRule extends HasVariantRule {

    @Inject
    public ParentPageHasNoVariantRule(VariantManager variantManager, EditorVariantResolver editorVariantResolver, Context context) {
        super(variantManager, editorVariantResolver, context);
    }

    @Override
    protected boolean isAvailableForNode(Node node) {
        // Inverts the parent rule, so the node qualifies only when the parent rule would reject
        // it.
        return !super.isAvailableForNode(node);
    }

    @Override
    protected Node getNode(JcrItemId jcrItemId) throws RepositoryException {
        // Starts from the clicked item, which may be a component, an area or a page.
        Node node = super.getNode(jcrItemId);
        // walk up to the closest page which is not a variant itself
        while (!node.isNodeType(NodeTypes.Page.NAME) || getVariantManager().isVariant(node)) {
            node = node.getParent();
        }
        return node;
    }
}
