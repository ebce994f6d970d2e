/* Stand-in for the host CMS API (not the real host): checks an action's availability for the selected items. */
package info.magnolia.ui.api.availability;

import info.magnolia.objectfactory.Components;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class AvailabilityChecker {

    /**
     * Each item must be a node of one of the node types, if any are given; each rule (made by the component provider) must accept the items.
     */
    public boolean isAvailable(ConfiguredAvailabilityDefinition definition, Object... itemIds) {
        for (Object itemId : itemIds) {
            if (!definition.getNodeTypes().isEmpty() && !hasNodeType(itemId, definition)) {
                return false;
            }
        }
        return definition.getRules().stream().allMatch(rule -> Components.newInstance(rule.getImplementationClass(), rule).isAvailable(itemIds));
    }

    private static boolean hasNodeType(Object itemId, ConfiguredAvailabilityDefinition definition) {
        try {
            Node node = JcrItemUtil.getJcrItem((JcrItemId) itemId);
            for (String nodeType : definition.getNodeTypes()) {
                if (node.isNodeType(nodeType)) {
                    return true;
                }
            }
        } catch (RepositoryException | ClassCastException e) {
            // not a node: no node type
        }
        return false;
    }
}
