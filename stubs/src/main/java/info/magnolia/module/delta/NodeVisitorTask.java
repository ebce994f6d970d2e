/* Stand-in for the host CMS API (not the real host): walks a workspace tree and works on the matching nodes. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.predicate.Predicate;

/**
 * Depth first from absPath, parents before children. A node refused by the filtering predicate is skipped
 * together with its subtree; the default predicate refuses /jcr:system.
 */
public abstract class NodeVisitorTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String absPath;

    public NodeVisitorTask(String name, String description, String workspace, String absPath) {
        super(name, description);
        this.workspace = workspace;
        this.absPath = absPath;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Session session = installContext.getJCRSession(workspace);
        if (!session.nodeExists(absPath)) {
            installContext.warn("Node " + absPath + " not found in " + workspace + ", nothing to visit");
            return;
        }
        visit(installContext, session.getNode(absPath), getFilteringPredicate());
    }

    private void visit(InstallContext installContext, Node node, Predicate predicate) throws RepositoryException {
        if (!predicate.evaluate(node)) {
            return;
        }
        if (nodeMatches(node)) {
            operateOnNode(installContext, node);
        }
        List<Node> children = new ArrayList<>();
        for (NodeIterator it = node.getNodes(); it.hasNext(); ) {
            children.add(it.nextNode());
        }
        for (Node child : children) {
            visit(installContext, child, predicate);
        }
    }

    protected Predicate getFilteringPredicate() {
        return object -> {
            try {
                return !((Node) object).getPath().startsWith("/jcr:system");
            } catch (RepositoryException e) {
                return false;
            }
        };
    }

    protected abstract boolean nodeMatches(Node node);

    protected abstract void operateOnNode(InstallContext installContext, Node node);
}
