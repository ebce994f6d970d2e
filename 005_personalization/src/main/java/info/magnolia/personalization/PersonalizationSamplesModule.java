/*
 * Declares an empty module class that holds no state and defines no behaviour.
 */
package info.magnolia.personalization;

public class PersonalizationSamplesModule {

}
