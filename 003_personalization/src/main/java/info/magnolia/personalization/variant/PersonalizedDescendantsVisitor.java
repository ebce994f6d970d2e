package info.magnolia.personalization.variant;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * Walks the content of a page, not its sub pages, looking for nodes that have or are variants.
 */
public final class PersonalizedDescendantsVisitor {

    private PersonalizedDescendantsVisitor() {
    }

    public static boolean hasPersonalizedDescendants(VariantManager variantManager, Node node) throws RepositoryException {
        for (NodeIterator children = node.getNodes(); children.hasNext(); ) {
            Node child = children.nextNode();
            if (child.isNodeType("mgnl:page")) {
                continue;
            }
            if (variantManager.hasVariant(child) || variantManager.isVariant(child) || hasPersonalizedDescendants(variantManager, child)) {
                return true;
            }
        }
        return false;
    }
}
