/* Stand-in for the host CMS API (not the real host): only nodes (JCR item ids) may be moved, and only into or next to nodes. */
package info.magnolia.ui.workbench.tree.drop;

import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

public class OnlyNodesDropConstraint implements DropConstraint {

    @Override
    public boolean allowedAsChild(Object sourceItemId, Object targetItemId) {
        return sourceItemId instanceof JcrItemId && targetItemId instanceof JcrItemId;
    }

    @Override
    public boolean allowedBefore(Object sourceItemId, Object targetItemId) {
        return sourceItemId instanceof JcrItemId && targetItemId instanceof JcrItemId;
    }

    @Override
    public boolean allowedAfter(Object sourceItemId, Object targetItemId) {
        return sourceItemId instanceof JcrItemId && targetItemId instanceof JcrItemId;
    }

    @Override
    public boolean allowedToMove(Object itemId) {
        return itemId instanceof JcrItemId;
    }
}
