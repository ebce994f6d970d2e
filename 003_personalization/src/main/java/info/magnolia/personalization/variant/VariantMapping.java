package info.magnolia.personalization.variant;

import info.magnolia.personalization.trait.TraitCollector;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Remembers, for one delivery, which node is served in place of each original.
 */
public class VariantMapping {

    private final RegistryVariantResolver variantResolver;
    private final Map<String, Node> served = new HashMap<>();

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
            served.put(original.getIdentifier(), variant);
        }
        return variant;
    }
}
