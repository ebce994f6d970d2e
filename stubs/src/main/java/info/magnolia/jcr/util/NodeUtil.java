/* Stand-in for the host CMS API (not the real host): JCR node helpers. */
package info.magnolia.jcr.util;

import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.jcr.predicate.NodeTypePredicate;
import info.magnolia.jcr.wrapper.DelegateNodeWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.NodeType;

import org.apache.jackrabbit.commons.predicate.Predicate;

public class NodeUtil {

    /**
     * True when the node is of the type or one of its subtypes (primary or mixin).
     */
    public static boolean isNodeType(Node node, String type) throws RepositoryException {
        return node.isNodeType(type);
    }

    /**
     * True when one of the node's mixins is the given type or a subtype of it.
     */
    public static boolean hasMixin(Node node, String mixinName) throws RepositoryException {
        for (NodeType mixin : node.getMixinNodeTypes()) {
            if (mixin.isNodeType(mixinName)) {
                return true;
            }
        }
        return false;
    }

    public static String getPathIfPossible(Node node) {
        try {
            return node.getPath();
        } catch (RepositoryException | RuntimeException e) {
            return "<" + node + ">";
        }
    }

    /**
     * Direct children, in node order, without protected ones such as jcr:system.
     */
    public static Iterable<Node> getNodes(Node parent) throws RepositoryException {
        return getNodes(parent, object -> {
            try {
                Node child = (Node) object;
                return !"jcr:system".equals(child.getName()) && !child.getDefinition().isProtected();
            } catch (RepositoryException e) {
                throw new RuntimeRepositoryException(e);
            }
        });
    }

    /**
     * Direct children of the given node type (or a subtype), in node order.
     */
    public static Iterable<Node> getNodes(Node parent, String nodeType) throws RepositoryException {
        return getNodes(parent, new NodeTypePredicate(nodeType));
    }

    /**
     * Direct children the predicate accepts, in node order.
     */
    public static Iterable<Node> getNodes(Node parent, Predicate predicate) throws RepositoryException {
        List<Node> result = new ArrayList<>();
        NodeIterator children = parent.getNodes();
        while (children.hasNext()) {
            Node child = children.nextNode();
            if (predicate.evaluate(child)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Ancestors from the root node down to the parent; empty for the root node. The list's
     * contains and indexOf compare with {@link Item#isSame}, as the repository may hand out
     * different objects for the same node.
     */
    public static List<Node> getAncestors(Node node) throws RepositoryException {
        List<Node> ancestors = new ArrayList<Node>() {
            @Override
            public int indexOf(Object o) {
                for (int i = 0; i < size(); i++) {
                    try {
                        if (o instanceof Item && get(i).isSame((Item) o)) {
                            return i;
                        }
                    } catch (RepositoryException e) {
                        throw new RuntimeRepositoryException(e);
                    }
                }
                return -1;
            }
        };
        for (int depth = 0; depth < node.getDepth(); depth++) {
            ancestors.add((Node) node.getAncestor(depth));
        }
        return ancestors;
    }

    /**
     * A new, modifiable list with the elements in iteration order.
     */
    public static <T> List<T> asList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }

    /**
     * Moves the node before its first sibling (unsaved).
     */
    public static void orderFirst(Node node) throws RepositoryException {
        Node parent = node.getParent();
        NodeIterator siblings = parent.getNodes();
        Node first = siblings.nextNode();
        if (!first.isSame(node)) {
            parent.orderBefore(relativeName(node), relativeName(first));
        }
    }

    private static String relativeName(Node node) throws RepositoryException {
        return node.getIndex() > 1 ? node.getName() + "[" + node.getIndex() + "]" : node.getName();
    }

    /**
     * Peels wrappers off the node down to and including the innermost wrapper of the given class.
     * A node without such a wrapper is returned unchanged.
     */
    public static Node deepUnwrap(Node node, Class<? extends DelegateNodeWrapper> wrapperClass) {
        Node result = node;
        Node current = node;
        while (current instanceof DelegateNodeWrapper) {
            Node inner = ((DelegateNodeWrapper) current).getWrappedNode();
            if (wrapperClass.isInstance(current)) {
                result = inner;
            }
            current = inner;
        }
        return result;
    }
}
