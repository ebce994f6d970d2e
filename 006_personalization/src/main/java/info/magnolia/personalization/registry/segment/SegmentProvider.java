package info.magnolia.personalization.registry.segment;

import info.magnolia.personalization.Segment;
import info.magnolia.registry.RegistrationException;

/**
 * Bound to a segment node in the {@code segments} config workspace.
 */
public interface SegmentProvider {
    /**
     * Registry key for this provider; a provider with the same identifier replaces it.
     */
    String getIdentifier();

    /**
     * Returns the provided segment; throws registration exception if it cannot be provided.
     */
    Segment getSegment() throws RegistrationException;
}
