package info.magnolia.personalization.visitor;

import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.voting.voters.AbstractBoolVoter;

/**
 * Votes yes when the visitor's {@link Visitor} trait has the status that {@code ruleField} names (e.g. "RETURNING").
 */
public class VisitorVoter extends AbstractBoolVoter<TraitCollector> {

    private Visitor.Status ruleField;

    public Visitor.Status getRuleField() {
        return ruleField;
    }

    public void setRuleField(Visitor.Status ruleField) {
        this.ruleField = ruleField;
    }

    @Override
    protected boolean boolVote(TraitCollector traitCollector) {
        Visitor visitor = traitCollector.getTrait(Visitor.class);
        return visitor != null && ruleField != null && ruleField == visitor.getStatus();
    }
}
