/*
 * Picks the node type used to hold a node's variants: components get mgnl:componentVariants, and
 * any other node gets whatever CopyVariantManager returns; CopyUtil is only passed up to that
 * superclass.
 */
package info.magnolia.personalization.variant;

import info.magnolia.personalization.util.CopyUtil;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

@Singleton
public final class ComponentVariantManager extends CopyVariantManager {
    public static final String COMPONENT_VARIANTS_NODE_TYPE = "mgnl:componentVariants";

    @Inject
    public ComponentVariantManager(final CopyUtil copyUtil) {
        super(copyUtil);
    }

    @Override
    protected String getVariantsNodeType(final Node node) throws RepositoryException {
        // Only an exact mgnl:component primary type matches, so derived component types use the
        // superclass result.
        return "mgnl:component".equals(node.getPrimaryNodeType().getName())
                ? COMPONENT_VARIANTS_NODE_TYPE
                : super.getVariantsNodeType(node);
    }
}
