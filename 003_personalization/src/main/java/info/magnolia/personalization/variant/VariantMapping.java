package info.magnolia.personalization.variant;

import info.magnolia.personalization.trait.TraitCollector;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Remembers, for one delivery, which node is served for each original and which original each served node stands for.
 */
public class VariantMapping {

    private final RegistryVariantResolver variantResolver;
    private final Map<String, Node> served = new HashMap<>();
    private final Map<String, Node> originals = new HashMap<>();

    @Inject
    public VariantMapping(RegistryVariantResolver variantResolver) {
        this.variantResolver = variantResolver;
    }

    /**
     * The node served for the original; resolved once, then the same for the rest of the delivery.
     */
    public Node getVariant(Node original, TraitCollector traitCollector) throws RepositoryException {
        Node variant = served.get(original.getIdentifier());
        if (variant == null) {
            variant = variantResolver.resolveVariant(original, traitCollector);
            map(original, variant);
        }
        return variant;
    }

    public void map(Node original, Node variant) throws RepositoryException {
        served.put(original.getIdentifier(), variant);
        originals.put(variant.getIdentifier(), original);
    }

    /**
     * The original that the node stands for: as mapped, else the owner of its variants node, else the node itself.
     */
    public Node getOriginal(Node node) throws RepositoryException {
        Node original = originals.get(node.getIdentifier());
        if (original != null) {
            return original;
        }
        if (node.isNodeType(VariantManager.VARIANT_MIXIN) && node.getDepth() > 1 && VariantManager.VARIANTS_NODE_NAME.equals(node.getParent().getName())) {
            return node.getParent().getParent();
        }
        return node;
    }
}
