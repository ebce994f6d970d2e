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

    public static boolean isNodeType(Node node, String type) throws RepositoryException {
        // The node is asked directly here, while Magnolia's NodeUtil also matches a frozen version
        // node against its recorded original primary type.
        return node.isNodeType(type);
    }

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

    /** Direct children without protected ones such as jcr:system. */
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

    public static Iterable<Node> getNodes(Node parent, String nodeType) throws RepositoryException {
        return getNodes(parent, new NodeTypePredicate(nodeType));
    }

    public static Iterable<Node> getNodes(Node parent, Predicate predicate) throws RepositoryException {
        // Matches are collected into a list at call time, while Magnolia's NodeUtil filters lazily
        // as the result is iterated.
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

    /** From the root node down to the parent; contains() compares with Item.isSame. */
    public static List<Node> getAncestors(Node node) throws RepositoryException {
        List<Node> ancestors = new ArrayList<Node>() {
            @Override
            public int indexOf(Object o) {
                try {
                    for (int i = 0; i < size(); i++) {
                        if (get(i).isSame((Item) o)) {
                            return i;
                        }
                    }
                    return -1;
                } catch (RepositoryException e) {
                    throw new RuntimeRepositoryException(e);
                }
            }
        };
        for (int depth = 0; depth < node.getDepth(); depth++) {
            ancestors.add((Node) node.getAncestor(depth));
        }
        return ancestors;
    }

    public static <T> List<T> asList(Iterable<T> iterable) {
        List<T> list = new ArrayList<>();
        iterable.forEach(list::add);
        return list;
    }

    public static void orderFirst(Node node) throws RepositoryException {
        Node first = node.getParent().getNodes().nextNode();
        if (!first.isSame(node)) {
            node.getParent().orderBefore(node.getName(), first.getName());
        }
    }

    /** Peels wrappers off down to and including the innermost wrapper of the given class. */
    public static Node deepUnwrap(Node node, Class<? extends DelegateNodeWrapper> wrapperClass) {
        // Outer wrappers of other classes are dropped too: for A(B(C(node))) and class B this
        // gives C(node), while Magnolia's deepUnwrap removes only B and rebuilds A around C(node).
        Node result = node;
        while (node instanceof DelegateNodeWrapper) {
            Node inner = ((DelegateNodeWrapper) node).getWrappedNode();
            if (wrapperClass.isInstance(node)) {
                result = inner;
            }
            node = inner;
        }
        return result;
    }
}
