/* Stand-in for the host CMS API (not the real host): says where items of a tree may be dragged. */
package info.magnolia.ui.workbench.tree.drop;

public interface DropConstraint {

    boolean allowedAsChild(Object sourceItemId, Object targetItemId);

    boolean allowedBefore(Object sourceItemId, Object targetItemId);

    boolean allowedAfter(Object sourceItemId, Object targetItemId);

    boolean allowedToMove(Object itemId);
}
