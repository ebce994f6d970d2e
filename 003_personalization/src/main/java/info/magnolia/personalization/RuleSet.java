/*
 * A VoterSet specialised to vote on a TraitCollector; Variant holds one.
 */
package info.magnolia.personalization;

import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.voting.voters.VoterSet;

public class RuleSet extends VoterSet<TraitCollector> {
}
