/*
 * Decides whether variants are served for a node. Pages defer to the registry-based check
 * inherited from RegistryVariantResolver, while every other node type is served only when the
 * component personalization module reports itself licensed. The constructor hands the variant and
 * segment registries and the integration module provider to the superclass, and keeps the
 * component module provider for the non-page branch.
 */
package info.magnolia.personalization.variant;

import info.magnolia.personalization.ComponentPersonalizationModule;
import info.magnolia.personalization.PersonalizationIntegrationModule;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.personalization.registry.variant.VariantRegistry;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class ComponentRegistryVariantResolver extends RegistryVariantResolver {
    /**
     * get() is called on every non-page check, so the module is fetched at call time rather than
     * once at construction.
     */
    private final Provider<ComponentPersonalizationModule> componentPersonalizationModuleProvider;

    @Inject
    public ComponentRegistryVariantResolver(
            VariantRegistry variantRegistry,
            SegmentRegistry segmentRegistry,
            Provider<PersonalizationIntegrationModule> personalizationIntegrationModuleProvider,
            Provider<ComponentPersonalizationModule> componentPersonalizationModuleProvider) {

        super(variantRegistry, segmentRegistry, personalizationIntegrationModuleProvider);
        this.componentPersonalizationModuleProvider = componentPersonalizationModuleProvider;
    }

    /**
     * The page test compares the exact primary type name, so a node whose type merely derives from
     * mgnl:page still falls to the licence branch.
     */
    @Override
    final boolean shouldServe(final Node node) throws RepositoryException {
        // Pages use the base check; any other node depends on the component personalization licence.
        return "mgnl:page".equals(node.getPrimaryNodeType().getName())
                ? super.shouldServe(node)
                : componentPersonalizationModuleProvider.get().isLicensed();
    }
}
