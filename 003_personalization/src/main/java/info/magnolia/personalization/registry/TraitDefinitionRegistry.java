/*
 * Holds the trait definitions by name and replaces the whole set in one step. setTraitDefinitions
 * builds a fresh map and publishes it through the volatile field, so readers see either the old
 * set or the new one, never a half-filled map. getTraitDefinitions hands out a copied list in
 * insertion order.
 */
package info.magnolia.personalization.registry;

import info.magnolia.registry.RegistrationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Singleton;

/**
 * Registered trait definitions by name.
 */
@Singleton
public class TraitDefinitionRegistry {

    private volatile Map<String, TraitDefinition> definitions = new LinkedHashMap<>();

    public Collection<TraitDefinition> getTraitDefinitions() {
        return new ArrayList<>(definitions.values());
    }

    public TraitDefinition getTraitDefinition(String name) throws RegistrationException {
        TraitDefinition definition = definitions.get(name);
        // An unknown name is an error here rather than a null result.
        if (definition == null) {
            throw new RegistrationException("No trait definition registered for name: " + name);
        }
        return definition;
    }

    /**
     * Replaces all registered definitions.
     */
    public void setTraitDefinitions(Collection<TraitDefinition> traitDefinitions) {
        Map<String, TraitDefinition> map = new LinkedHashMap<>();
        for (TraitDefinition definition : traitDefinitions) {
            // On a duplicate name the later definition wins but keeps the earlier one's position,
            // since re-putting a key does not move it in a LinkedHashMap.
            map.put(definition.getName(), definition);
        }
        definitions = map;
    }
}
