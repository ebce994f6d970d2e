/*
 * Picks the node delivered to a visitor. resolveVariant asks shouldServe whether variants may be
 * delivered and, if so, chooseVariant walks the children of the variants node in repository order.
 * The first child that has a Variant in VariantRegistry and is accepted by its rule set, or else
 * by its assigned segments, wins. Acceptance means a non-null voter whose vote on the
 * TraitCollector is positive. Rule sets thus depend on ConfiguredVariantObservingManager having
 * registered the variant node, and on the traits the detector filters collected.
 */
package info.magnolia.personalization.variant;

import info.magnolia.personalization.PersonalizationIntegrationModule;
import info.magnolia.personalization.Variant;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.personalization.registry.variant.VariantRegistry;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.voting.Voter;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * Chooses the variant of a node served to a visitor: the first registered variant whose rule set or
 * assigned segments accept the visitor's traits, else the node itself.
 */
public class RegistryVariantResolver {

    private final VariantRegistry variantRegistry;
    private final SegmentRegistry segmentRegistry;
    private final Provider<PersonalizationIntegrationModule> personalizationIntegrationModuleProvider;

    @Inject
    public RegistryVariantResolver(VariantRegistry variantRegistry, SegmentRegistry segmentRegistry, Provider<PersonalizationIntegrationModule> personalizationIntegrationModuleProvider) {
        this.variantRegistry = variantRegistry;
        this.segmentRegistry = segmentRegistry;
        this.personalizationIntegrationModuleProvider = personalizationIntegrationModuleProvider;
    }

    /**
     * The node to serve in place of the given one; the node itself when variants may not be served here.
     */
    public Node resolveVariant(Node node, TraitCollector traitCollector) throws RepositoryException {
        return shouldServe(node) ? chooseVariant(node, traitCollector) : node;
    }

    boolean shouldServe(Node node) throws RepositoryException {
        // Decided solely by the module's isLicensed, with the module fetched through the provider
        // on each call.
        return personalizationIntegrationModuleProvider.get().isLicensed();
    }

    Node chooseVariant(Node node, TraitCollector traitCollector) throws RepositoryException {
        // A node without the hasVariant mixin or without a variants child is served as it is.
        if (!node.isNodeType(VariantManager.HAS_VARIANT_MIXIN) || !node.hasNode(VariantManager.VARIANTS_NODE_NAME)) {
            return node;
        }
        for (NodeIterator variants = node.getNode(VariantManager.VARIANTS_NODE_NAME).getNodes(); variants.hasNext(); ) {
            Node candidate = variants.nextNode();
            // Variant nodes missing from the registry are skipped rather than served.
            Variant variant = variantRegistry.getVariant(candidate.getIdentifier());
            // The rule set is tried first; segments are consulted only when it is absent or does
            // not accept. If variant-0 and variant-1 both accept, variant-0 is served.
            if (variant != null && (accepts(variant.getRuleSet(), traitCollector) || accepts(segmentRegistry.getAssignedSegments(variant), traitCollector))) {
                return candidate;
            }
        }
        return node;
    }

    private static boolean accepts(Voter<TraitCollector> voter, TraitCollector traitCollector) {
        // Strictly positive: a vote of zero or below, or a null voter, rejects.
        return voter != null && voter.vote(traitCollector) > 0;
    }
}
