/*
 * Lookup table that RegistryVariantResolver reads and ConfiguredVariantObservingManager fills.
 * setVariants builds a new map and swaps it in through the volatile field, so a lookup sees either
 * the previous set or the new one.
 */
package info.magnolia.personalization.registry.variant;

import info.magnolia.personalization.Variant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

/**
 * Registered variants by the identifier of their node.
 */
@Singleton
public class VariantRegistry {

    private volatile Map<String, Variant> variants = new HashMap<>();

    public Variant getVariant(String identifier) {
        // Null for an identifier that is not registered; RegistryVariantResolver skips such
        // candidates.
        return variants.get(identifier);
    }

    public Collection<Variant> getVariants() {
        return new ArrayList<>(variants.values());
    }

    /**
     * Replaces all registered variants.
     */
    public void setVariants(Collection<Variant> newVariants) {
        Map<String, Variant> map = new HashMap<>();
        for (Variant variant : newVariants) {
            // Two variants with the same node identifier: the later one wins.
            map.put(variant.getItemId().getUuid(), variant);
        }
        variants = map;
    }
}
