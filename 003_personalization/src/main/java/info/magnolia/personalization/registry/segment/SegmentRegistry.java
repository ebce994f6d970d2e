package info.magnolia.personalization.registry.segment;

import info.magnolia.personalization.Segment;
import info.magnolia.personalization.Variant;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.registry.RegistrationException;
import info.magnolia.voting.voters.VoterSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Registry of the segments a variant can be assigned to.
 *
 * @param <T> the provider type the registry holds
 */
public interface SegmentRegistry<T> {

    Segment getSegment(String identifier) throws RegistrationException;

    boolean isSegmentRegistered(String identifier);

    Collection<Segment> getSegments();

    Set<String> unregisterAndRegister(Set<String> registeredIdentifiers, List<T> providers);

    VoterSet<TraitCollector> getAssignedSegments(Variant variant);
}
