package info.magnolia.personalization.trait.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Map based {@link TraitStorage}; subclasses choose the scope by their scope annotation.
 */
public abstract class AbstractTraitStorage implements TraitStorage {

    private final Map<Class<?>, Object> traits = new HashMap<>();

    @Override
    public <T> void setTrait(Class<T> traitClass, T trait) {
        traits.put(traitClass, trait);
    }

    @Override
    public <T> T getTrait(Class<T> traitClass) {
        return traitClass.cast(traits.get(traitClass));
    }
}
