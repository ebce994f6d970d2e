/*
 * Singleton registry of segment providers keyed by each provider's identifier, used to look up
 * segments and to build a voter set for a variant. The observing manager replaces its contents
 * through unregisterAndRegister, while lookups go through getSegment, isSegmentRegistered and
 * getSegments. getAssignedSegments combines the variant's segments with OR voting, skipping any
 * identifier that cannot be resolved.
 */
package info.magnolia.personalization.registry.segment;

import info.magnolia.personalization.Segment;
import info.magnolia.personalization.Variant;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.registry.RegistrationException;
import info.magnolia.registry.RegistryMap;
import info.magnolia.voting.Voting;
import info.magnolia.voting.voters.VoterSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SegmentRegistryImpl implements SegmentRegistry<SegmentProvider> {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The key is read from the provider itself, so a list of providers can be stored without
     * passing keys alongside it.
     */
    private final RegistryMap<String, SegmentProvider> registry = new RegistryMap<String, SegmentProvider>() {
        @Override
        protected String keyFromValue(SegmentProvider segmentProvider) { return segmentProvider.getIdentifier(); }
    };

    @Override
    public Segment getSegment(String identifier) throws RegistrationException {
        SegmentProvider provider;
        try {
            // Rewraps the lookup failure so the message names the missing identifier, with the
            // original exception kept as the cause.
            provider = registry.getRequired(identifier);
        } catch (RegistrationException e) {
            throw new RegistrationException("No segment registered for name: " + identifier, e);
        }
        return provider.getSegment();
    }

    @Override
    public boolean isSegmentRegistered(String identifier) {
        return registry.get(identifier) != null;
    }

    @Override
    public Collection<Segment> getSegments() {
        Collection<Segment> segments = new ArrayList<Segment>();
        // A provider that returns null or throws is logged and left out, so the result may hold
        // fewer segments than there are registered providers.
        for (SegmentProvider provider : registry.values()) {
            try {
                Segment segment = provider.getSegment();
                if (segment == null) {
                    log.error("Provider's segment is null [{}]", provider);
                } else {
                    segments.add(segment);
                }
            } catch (RegistrationException e) {
                log.error("Failed to read segment from [{}]", provider, e);
            }
        }
        return segments;
    }

    @Override
    public Set<String> unregisterAndRegister(Set<String> registeredIdentifiers, List<SegmentProvider> providers) {
        // The returned set is what the observing manager keeps and passes back as
        // registeredIdentifiers on its next reload.
        return registry.removeAndPutAll(registeredIdentifiers, providers);
    }

    @Override
    public VoterSet<TraitCollector> getAssignedSegments(Variant variant) {
        // A missing variant, a null segment array or an empty one all give null rather than an
        // empty voter set.
        if (variant == null || variant.getSegments() == null || variant.getSegments().length == 0) {
            return null;
        }
        VoterSet<TraitCollector> voterSet = new VoterSet<TraitCollector>();
        // With OR voting the set matches when any one assigned segment matches.
        voterSet.setVoting(Voting.OR);
        for (String segmentIdentifier : variant.getSegments()) {
            try {
                Segment segment = getSegment(segmentIdentifier);
                voterSet.addVoter(segment);
            } catch (RegistrationException e) {
                // An unknown identifier is logged and skipped; with segments "a" and "b" where
                // only "a" is registered, the set holds just "a".
                log.error("Could not find segment with id [{}] in registry", segmentIdentifier, e);
            }
        }
        // When none of the identifiers resolve, the result is null, which matches the no-segments
        // case.
        return voterSet.getVoters().length == 0 ? null : voterSet;
    }
}
