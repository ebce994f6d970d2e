package info.magnolia.personalization.date.system;

/**
 * Duration Unit Enum.
 *
 */
public enum DurationType {
    /**
     * Declaration order fixes ordinal() and values(); reordering changes both.
     */
    HOURS, DAYS, MONTHS
}
