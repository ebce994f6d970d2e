package info.magnolia.personalization;

import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.voting.voters.VoterSet;

/**
 * A named set of trait voters, configured as an mgnl:segment node.
 */
public class Segment extends VoterSet<TraitCollector> {

    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
