/*
 * Chooses where collected traits are stored during preview. When the current context's
 * mgnlPreviewAsVisitor attribute reads as true, each storage lookup is redirected to a locally
 * scoped storage class instead of the requested one.
 */
package info.magnolia.personalization.preview.trait;

import info.magnolia.context.Context;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.annotation.LocalScoped;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.storage.AbstractTraitStorage;
import info.magnolia.personalization.trait.storage.StorageAwareTraitCollector;
import info.magnolia.personalization.trait.storage.TraitStorage;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class PreviewTraitCollector extends StorageAwareTraitCollector {

    /**
     * The collector is a singleton, so it fetches the context through this provider at each call
     * instead of holding one instance.
     */
    private final Provider<Context> contextProvider;

    @Inject
    public PreviewTraitCollector(ComponentProvider componentProvider, TraitDefinitionRegistry traitDefinitionRegistry, Provider<Context> contextProvider) {
        super(componentProvider, traitDefinitionRegistry);
        this.contextProvider = contextProvider;
    }

    @Override
    protected TraitStorage getTraitStorage(Class storageClass) {
        // parseBoolean gives true only for "true" in any letter case; a missing attribute (null)
        // or any other text keeps the requested storage class.
        boolean previewAsVisitor = Boolean.parseBoolean((String) contextProvider.get().getAttribute("mgnlPreviewAsVisitor"));
        return super.getTraitStorage(previewAsVisitor ? PreviewAsVisitorScopedTraitStorage.class : storageClass);
    }

    /**
     * Locally scoped trait storage used when previewing as visitor.
     */
    @LocalScoped
    public static class PreviewAsVisitorScopedTraitStorage extends AbstractTraitStorage {
    }

}
