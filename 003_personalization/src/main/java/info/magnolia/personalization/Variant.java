/*
 * Mutable bean tying a JCR item identifier to a RuleSet and an array of segment strings; the
 * accessors store and return that array itself.
 */
package info.magnolia.personalization;

import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

public class Variant {

    private JcrItemId itemId;
    private RuleSet ruleSet;
    private String[] segments;

    public JcrItemId getItemId() {
        return itemId;
    }

    public void setItemId(JcrItemId itemId) {
        this.itemId = itemId;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(RuleSet ruleSet) {
        this.ruleSet = ruleSet;
    }

    public String[] getSegments() {
        return segments;
    }

    public void setSegments(String[] segments) {
        this.segments = segments;
    }

}
