/*
 * Variant manager that keeps each original's variants as copies below a child named "variants"
 * (original/variants/variant-n). createVariant copies the original through CopyUtil, marks the
 * copy with the variant mixin and the original's identifier, and marks the original with the
 * hasVariant mixin. deleteVariant removes a variant or the whole variants node and strips the
 * original's markers once no variant is left. Both mutating methods save the session themselves.
 * hasVariant and isVariant turn repository errors into false after logging them.
 */
package info.magnolia.personalization.variant;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.personalization.util.CopyUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link VariantManager} whose variants start as copies of the original node.
 */
@Singleton
public class CopyVariantManager implements VariantManager {

    private static final Logger log = LoggerFactory.getLogger(CopyVariantManager.class);

    private final CopyUtil copyUtil;

    @Inject
    public CopyVariantManager(CopyUtil copyUtil) {
        this.copyUtil = copyUtil;
    }

    @Override
    public boolean hasVariant(Node node) {
        try {
            // All three must hold, so an original whose variants node is present but empty counts
            // as having no variant.
            return node.isNodeType(HAS_VARIANT_MIXIN) && node.hasNode(VARIANTS_NODE_NAME) && node.getNode(VARIANTS_NODE_NAME).hasNodes();
        } catch (RepositoryException e) {
            log.error("Cannot check variants of {}", node, e);
            return false;
        }
    }

    @Override
    public boolean isVariant(Node node) {
        try {
            return node.isNodeType(VARIANT_MIXIN);
        } catch (RepositoryException e) {
            log.error("Cannot check whether {} is a variant", node, e);
            return false;
        }
    }

    @Override
    public List<Node> getAllVariants(Node node) throws RepositoryException {
        List<Node> variants = new ArrayList<>();
        // Children of the variants node that lack the variant mixin are not returned.
        if (node.hasNode(VARIANTS_NODE_NAME)) {
            for (Node variant : NodeUtil.getNodes(node.getNode(VARIANTS_NODE_NAME))) {
                if (isVariant(variant)) {
                    variants.add(variant);
                }
            }
        }
        return variants;
    }

    @Override
    public Node createVariant(Node node) throws RepositoryException {
        // Reuses an existing variants node; otherwise its type comes from getVariantsNodeType,
        // which subclasses may override.
        Node variants = node.hasNode(VARIANTS_NODE_NAME) ? node.getNode(VARIANTS_NODE_NAME) : node.addNode(VARIANTS_NODE_NAME, getVariantsNodeType(node));
        // Adding a mixin the node already has has no effect in JCR, so repeated calls are
        // harmless.
        node.addMixin(HAS_VARIANT_MIXIN);
        // Takes the lowest free index: with variant-0 and variant-2 present the new node is
        // variant-1.
        int index = 0;
        while (variants.hasNode("variant-" + index)) {
            index++;
        }
        // The variants node already exists under the original here, but CopyUtil skips it, so the
        // copy holds neither itself nor its siblings; CopyUtil also drops the hasVariant mixin
        // just added.
        Node variant = copyUtil.copy(node, variants, "variant-" + index);
        variant.addMixin(VARIANT_MIXIN);
        variant.setProperty(VARIATION_OF, node.getIdentifier());
        // Saves the whole session, including any other pending changes made in it.
        node.getSession().save();
        return variant;
    }

    @Override
    public void deleteVariant(Node node) throws RepositoryException {
        // Accepts either the variants node itself or one variant: for /a/b/variants/variant-1 the
        // original is /a/b, two levels up.
        Node original = VARIANTS_NODE_NAME.equals(node.getName()) ? node.getParent() : node.getParent().getParent();
        node.remove();
        // Cleanup runs only when no child is left under the variants node, or the variants node
        // itself was the one removed.
        if (!original.hasNode(VARIANTS_NODE_NAME) || !original.getNode(VARIANTS_NODE_NAME).hasNodes()) {
            if (original.hasNode(VARIANTS_NODE_NAME)) {
                original.getNode(VARIANTS_NODE_NAME).remove();
            }
            if (original.isNodeType(HAS_VARIANT_MIXIN)) {
                original.removeMixin(HAS_VARIANT_MIXIN);
            }
        }
        original.getSession().save();
    }

    protected String getVariantsNodeType(Node node) throws RepositoryException {
        return "mgnl:variants";
    }
}
