package info.magnolia.personalization;

/**
 * A simple module for integrating traits as described in the DetectorFilter system.
 *
 *
 */
public class PersonalizationTraitsModule {

    /**
     * Compile-time constant, inlined into callers; changing it requires recompiling them.
     */
    public static final String LICENSING_METHOD = "ee";

}
