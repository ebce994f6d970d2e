package info.magnolia.personalization.trait.storage;

/**
 * Holds traits in one scope (request, session, ...).
 */
public interface TraitStorage {

    <T> void setTrait(Class<T> traitClass, T trait);

    <T> T getTrait(Class<T> traitClass);
}
