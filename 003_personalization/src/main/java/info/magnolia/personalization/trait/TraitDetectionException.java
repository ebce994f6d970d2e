package info.magnolia.personalization.trait;

/**
 * Thrown when a trait detector cannot detect its trait.
 */
public class TraitDetectionException extends Exception {

    public TraitDetectionException(Throwable cause) {
        super(cause);
    }
}
