package info.magnolia.personalization.visitor;

/**
 * Visitor trait: whether the visitor is new, returning or logged in.
 */
public class Visitor {

    /**
     * Visitor status; its names are the values stored in voters' ruleField and personas' visitor property.
     */
    public enum Status {
        NEW, RETURNING, LOGGED_IN
    }

    private final Status status;

    public Visitor(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }
}
