/*
 * Routes each trait to a TraitStorage kept as a context attribute. getStorageClass picks the
 * storage class configured for the trait class in TraitDefinitionRegistry, with request-local
 * storage as the default. getTraitStorage then fetches that storage from MgnlContext by class
 * name, creating and storing it through the ComponentProvider on first use. Storages annotated
 * SessionScoped live in session scope and the others in local scope, so session storage lasts
 * across requests. addTraits and getTrait resolve the storage the same way, so a value is read
 * back from where it was written while the registry is unchanged.
 */
package info.magnolia.personalization.trait.storage;

import info.magnolia.context.Context;
import info.magnolia.context.MgnlContext;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.objectfactory.annotation.LocalScoped;
import info.magnolia.objectfactory.annotation.SessionScoped;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.TraitCollector;

import javax.inject.Inject;

/**
 * {@link TraitCollector} that keeps each trait in the storage its trait definition configures
 * ({@code traitStorageClass}); the storage lives in the context scope its annotation names.
 */
public class StorageAwareTraitCollector implements TraitCollector {

    private final ComponentProvider componentProvider;
    private final TraitDefinitionRegistry traitDefinitionRegistry;

    @Inject
    public StorageAwareTraitCollector(ComponentProvider componentProvider, TraitDefinitionRegistry traitDefinitionRegistry) {
        this.componentProvider = componentProvider;
        this.traitDefinitionRegistry = traitDefinitionRegistry;
    }

    @Override
    public <T> void addTraits(Class<T> traitClass, T trait) {
        getTraitStorage(getStorageClass(traitClass)).setTrait(traitClass, trait);
    }

    @Override
    public <T> T getTrait(Class<T> traitClass) {
        return getTraitStorage(getStorageClass(traitClass)).getTrait(traitClass);
    }

    /**
     * Linear scan in registry order; the first definition that matches the trait class and has a
     * storage class decides.
     */
    private Class getStorageClass(Class<?> traitClass) {
        for (TraitDefinition definition : traitDefinitionRegistry.getTraitDefinitions()) {
            if (traitClass.equals(definition.getTraitClass()) && definition.getTraitStorageClass() != null) {
                return definition.getTraitStorageClass();
            }
        }
        // Fallback for a trait with no definition, or whose matching definitions all leave the
        // storage class null.
        return LocalScopedTraitStorage.class;
    }

    protected TraitStorage getTraitStorage(Class storageClass) {
        Context context = MgnlContext.getInstance();
        // Only SessionScoped is checked; any other storage class, annotated LocalScoped or not at
        // all, goes to local scope.
        int scope = storageClass.isAnnotationPresent(SessionScoped.class) ? Context.SESSION_SCOPE : Context.LOCAL_SCOPE;
        // The key is the class name, so all traits routed to one storage class share a single
        // instance; two traits without configured storage both land in the same
        // LocalScopedTraitStorage map.
        TraitStorage storage = (TraitStorage) context.getAttribute(storageClass.getName(), scope);
        if (storage == null) {
            // Created lazily on the first read or write and then cached in the context, so later
            // calls in the same scope reuse it.
            storage = (TraitStorage) componentProvider.newInstance(storageClass);
            context.setAttribute(storageClass.getName(), storage, scope);
        }
        return storage;
    }

    /**
     * Storage for the visitor's session.
     */
    @SessionScoped
    public static class SessionScopedTraitStorage extends AbstractTraitStorage {
    }

    /**
     * Storage for the current request; used when a trait configures no storage.
     */
    @LocalScoped
    public static class LocalScopedTraitStorage extends AbstractTraitStorage {
    }
}
