/* Stand-in for the host CMS API (not the real host): accepts nodes of a node type (subtypes included). */
package info.magnolia.jcr.predicate;

import info.magnolia.jcr.RuntimeRepositoryException;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.predicate.Predicate;

public class NodeTypePredicate implements Predicate {

    private final String nodeType;

    public NodeTypePredicate(String nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public boolean evaluate(Object object) {
        try {
            return object instanceof Node && ((Node) object).isNodeType(nodeType);
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }
}
