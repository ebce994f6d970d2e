/* Stand-in for the host CMS API (not the real host): a Node that delegates to another; base for decorating wrappers. */
package info.magnolia.jcr.wrapper;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;

import javax.jcr.*;
import javax.jcr.lock.Lock;
import javax.jcr.lock.LockException;
import javax.jcr.nodetype.*;
import javax.jcr.version.*;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;

/**
 * Every call goes to the wrapped node. Nodes returned by getNode, getNodes, addNode and getParent
 * pass through {@link #wrapNode(Node)}, which subclasses override to decorate them (default: as is).
 */
public class DelegateNodeWrapper implements Node {

    private Node wrapped;

    public DelegateNodeWrapper(Node wrapped) {
        this.wrapped = wrapped;
    }

    public Node getWrappedNode() {
        return wrapped;
    }

    public void setWrappedNode(Node wrapped) {
        this.wrapped = wrapped;
    }

    protected Node wrapNode(Node node) {
        return node;
    }

    protected NodeIterator wrapNodeIterator(NodeIterator nodes) {
        java.util.List<Node> list = new java.util.ArrayList<>();
        while (nodes.hasNext()) {
            list.add(wrapNode(nodes.nextNode()));
        }
        return new NodeIteratorAdapter(list);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + wrapped + "]";
    }

    @Override public void accept(ItemVisitor a0) throws RepositoryException { a0.visit(this); }
    @Override public void addMixin(String a0) throws NoSuchNodeTypeException, VersionException, ConstraintViolationException, LockException, RepositoryException { wrapped.addMixin(a0); }
    @Override public Node addNode(String a0, String a1) throws ItemExistsException, PathNotFoundException, NoSuchNodeTypeException, LockException, VersionException, ConstraintViolationException, RepositoryException { return wrapNode(wrapped.addNode(a0, a1)); }
    @Override public Node addNode(String a0) throws ItemExistsException, PathNotFoundException, VersionException, ConstraintViolationException, LockException, RepositoryException { return wrapNode(wrapped.addNode(a0)); }
    @Override public boolean canAddMixin(String a0) throws NoSuchNodeTypeException, RepositoryException { return wrapped.canAddMixin(a0); }
    @Override public void cancelMerge(Version a0) throws VersionException, InvalidItemStateException, UnsupportedRepositoryOperationException, RepositoryException { wrapped.cancelMerge(a0); }
    @Override public Version checkin() throws VersionException, UnsupportedRepositoryOperationException, InvalidItemStateException, LockException, RepositoryException { return wrapped.checkin(); }
    @Override public void checkout() throws UnsupportedRepositoryOperationException, LockException, ActivityViolationException, RepositoryException { wrapped.checkout(); }
    @Override public void doneMerge(Version a0) throws VersionException, InvalidItemStateException, UnsupportedRepositoryOperationException, RepositoryException { wrapped.doneMerge(a0); }
    @Override public void followLifecycleTransition(String a0) throws UnsupportedRepositoryOperationException, InvalidLifecycleTransitionException, RepositoryException { wrapped.followLifecycleTransition(a0); }
    @Override public String[] getAllowedLifecycleTransistions() throws UnsupportedRepositoryOperationException, RepositoryException { return wrapped.getAllowedLifecycleTransistions(); }
    @Override public Item getAncestor(int a0) throws ItemNotFoundException, AccessDeniedException, RepositoryException { return wrapped.getAncestor(a0); }
    @Override public Version getBaseVersion() throws UnsupportedRepositoryOperationException, RepositoryException { return wrapped.getBaseVersion(); }
    @Override public String getCorrespondingNodePath(String a0) throws ItemNotFoundException, NoSuchWorkspaceException, AccessDeniedException, RepositoryException { return wrapped.getCorrespondingNodePath(a0); }
    @Override public NodeDefinition getDefinition() throws RepositoryException { return wrapped.getDefinition(); }
    @Override public int getDepth() throws RepositoryException { return wrapped.getDepth(); }
    @Override public String getIdentifier() throws RepositoryException { return wrapped.getIdentifier(); }
    @Override public int getIndex() throws RepositoryException { return wrapped.getIndex(); }
    @Override public Lock getLock() throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, RepositoryException { return wrapped.getLock(); }
    @Override public NodeType[] getMixinNodeTypes() throws RepositoryException { return wrapped.getMixinNodeTypes(); }
    @Override public String getName() throws RepositoryException { return wrapped.getName(); }
    @Override public Node getNode(String a0) throws PathNotFoundException, RepositoryException { return wrapNode(wrapped.getNode(a0)); }
    @Override public NodeIterator getNodes() throws RepositoryException { return wrapNodeIterator(wrapped.getNodes()); }
    @Override public NodeIterator getNodes(String[] a0) throws RepositoryException { return wrapNodeIterator(wrapped.getNodes(a0)); }
    @Override public NodeIterator getNodes(String a0) throws RepositoryException { return wrapNodeIterator(wrapped.getNodes(a0)); }
    @Override public Node getParent() throws ItemNotFoundException, AccessDeniedException, RepositoryException { return wrapNode(wrapped.getParent()); }
    @Override public String getPath() throws RepositoryException { return wrapped.getPath(); }
    @Override public Item getPrimaryItem() throws ItemNotFoundException, RepositoryException { return wrapped.getPrimaryItem(); }
    @Override public NodeType getPrimaryNodeType() throws RepositoryException { return wrapped.getPrimaryNodeType(); }
    @Override public PropertyIterator getProperties() throws RepositoryException { return wrapped.getProperties(); }
    @Override public PropertyIterator getProperties(String[] a0) throws RepositoryException { return wrapped.getProperties(a0); }
    @Override public PropertyIterator getProperties(String a0) throws RepositoryException { return wrapped.getProperties(a0); }
    @Override public Property getProperty(String a0) throws PathNotFoundException, RepositoryException { return wrapped.getProperty(a0); }
    @Override public PropertyIterator getReferences() throws RepositoryException { return wrapped.getReferences(); }
    @Override public PropertyIterator getReferences(String a0) throws RepositoryException { return wrapped.getReferences(a0); }
    @Override public Session getSession() throws RepositoryException { return wrapped.getSession(); }
    @Override public NodeIterator getSharedSet() throws RepositoryException { return wrapNodeIterator(wrapped.getSharedSet()); }
    @Override public String getUUID() throws UnsupportedRepositoryOperationException, RepositoryException { return wrapped.getUUID(); }
    @Override public VersionHistory getVersionHistory() throws UnsupportedRepositoryOperationException, RepositoryException { return wrapped.getVersionHistory(); }
    @Override public PropertyIterator getWeakReferences() throws RepositoryException { return wrapped.getWeakReferences(); }
    @Override public PropertyIterator getWeakReferences(String a0) throws RepositoryException { return wrapped.getWeakReferences(a0); }
    @Override public boolean hasNode(String a0) throws RepositoryException { return wrapped.hasNode(a0); }
    @Override public boolean hasNodes() throws RepositoryException { return wrapped.hasNodes(); }
    @Override public boolean hasProperties() throws RepositoryException { return wrapped.hasProperties(); }
    @Override public boolean hasProperty(String a0) throws RepositoryException { return wrapped.hasProperty(a0); }
    @Override public boolean holdsLock() throws RepositoryException { return wrapped.holdsLock(); }
    @Override public boolean isCheckedOut() throws RepositoryException { return wrapped.isCheckedOut(); }
    @Override public boolean isLocked() throws RepositoryException { return wrapped.isLocked(); }
    @Override public boolean isModified() { return wrapped.isModified(); }
    @Override public boolean isNew() { return wrapped.isNew(); }
    @Override public boolean isNode() { return wrapped.isNode(); }
    @Override public boolean isNodeType(String a0) throws RepositoryException { return wrapped.isNodeType(a0); }
    @Override public boolean isSame(Item a0) throws RepositoryException { return wrapped.isSame(a0); }
    @Override public Lock lock(boolean a0, boolean a1) throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, InvalidItemStateException, RepositoryException { return wrapped.lock(a0, a1); }
    @Override public NodeIterator merge(String a0, boolean a1) throws NoSuchWorkspaceException, AccessDeniedException, MergeException, LockException, InvalidItemStateException, RepositoryException { return wrapNodeIterator(wrapped.merge(a0, a1)); }
    @Override public void orderBefore(String a0, String a1) throws UnsupportedRepositoryOperationException, VersionException, ConstraintViolationException, ItemNotFoundException, LockException, RepositoryException { wrapped.orderBefore(a0, a1); }
    @Override public void refresh(boolean a0) throws InvalidItemStateException, RepositoryException { wrapped.refresh(a0); }
    @Override public void remove() throws VersionException, LockException, ConstraintViolationException, AccessDeniedException, RepositoryException { wrapped.remove(); }
    @Override public void removeMixin(String a0) throws NoSuchNodeTypeException, VersionException, ConstraintViolationException, LockException, RepositoryException { wrapped.removeMixin(a0); }
    @Override public void removeShare() throws VersionException, LockException, ConstraintViolationException, RepositoryException { wrapped.removeShare(); }
    @Override public void removeSharedSet() throws VersionException, LockException, ConstraintViolationException, RepositoryException { wrapped.removeSharedSet(); }
    @Override public void restore(String a0, boolean a1) throws VersionException, ItemExistsException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException { wrapped.restore(a0, a1); }
    @Override public void restore(Version a0, boolean a1) throws VersionException, ItemExistsException, InvalidItemStateException, UnsupportedRepositoryOperationException, LockException, RepositoryException { wrapped.restore(a0, a1); }
    @Override public void restore(Version a0, String a1, boolean a2) throws PathNotFoundException, ItemExistsException, VersionException, ConstraintViolationException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException { wrapped.restore(a0, a1, a2); }
    @Override public void restoreByLabel(String a0, boolean a1) throws VersionException, ItemExistsException, UnsupportedRepositoryOperationException, LockException, InvalidItemStateException, RepositoryException { wrapped.restoreByLabel(a0, a1); }
    @Override public void save() throws AccessDeniedException, ItemExistsException, ConstraintViolationException, InvalidItemStateException, ReferentialIntegrityException, VersionException, LockException, NoSuchNodeTypeException, RepositoryException { wrapped.save(); }
    @Override public void setPrimaryType(String a0) throws NoSuchNodeTypeException, VersionException, ConstraintViolationException, LockException, RepositoryException { wrapped.setPrimaryType(a0); }
    @Override public Property setProperty(String a0, boolean a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, String[] a1, int a2) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, String[] a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Value[] a1, int a2) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, Value[] a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, InputStream a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, String a1, int a2) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, String a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, BigDecimal a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Calendar a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, double a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Binary a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Node a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, Value a1, int a2) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1, a2); }
    @Override public Property setProperty(String a0, Value a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public Property setProperty(String a0, long a1) throws ValueFormatException, VersionException, LockException, ConstraintViolationException, RepositoryException { return wrapped.setProperty(a0, a1); }
    @Override public void unlock() throws UnsupportedRepositoryOperationException, LockException, AccessDeniedException, InvalidItemStateException, RepositoryException { wrapped.unlock(); }
    @Override public void update(String a0) throws NoSuchWorkspaceException, AccessDeniedException, LockException, InvalidItemStateException, RepositoryException { wrapped.update(a0); }
}
