package info.magnolia.personalization.trait;

/**
 * Collects the traits detected for the current visitor; voters read them back.
 */
public interface TraitCollector {

    <T> void addTraits(Class<T> traitClass, T trait);

    <T> T getTrait(Class<T> traitClass);
}
