/* Stand-in for the host CMS API (not the real host): when an action is available: the node types of the selected items (any, if none are given) and rules that must all agree. */
package info.magnolia.ui.api.availability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfiguredAvailabilityDefinition {

    private Collection<String> nodeTypes = new ArrayList<>();
    private List<ConfiguredAvailabilityRuleDefinition> rules = new ArrayList<>();

    public Collection<String> getNodeTypes() {
        return nodeTypes;
    }

    public void setNodeTypes(Collection<String> nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    public List<ConfiguredAvailabilityRuleDefinition> getRules() {
        return rules;
    }

    public void setRules(List<ConfiguredAvailabilityRuleDefinition> rules) {
        this.rules = rules;
    }
}
