/* Stand-in for the host CMS API (not the real host): walks a workspace tree and works on the matching nodes. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.JcrUtils;
import org.apache.jackrabbit.commons.predicate.Predicate;

// A node refused by the filtering predicate is skipped with its subtree, and so is /jcr:system.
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
        if (session.nodeExists(absPath)) {
            visit(installContext, session.getNode(absPath), getFilteringPredicate());
        }
    }

    private void visit(InstallContext installContext, Node node, Predicate predicate) throws RepositoryException {
        if (node.getPath().startsWith("/jcr:system") || !predicate.evaluate(node)) {
            return;
        }
        if (nodeMatches(node)) {
            operateOnNode(installContext, node);
        }
        List<Node> children = new ArrayList<>();
        JcrUtils.getChildNodes(node).forEach(children::add);
        for (Node child : children) {
            visit(installContext, child, predicate);
        }
    }

    protected Predicate getFilteringPredicate() {
        return Predicate.TRUE;
    }

    protected abstract boolean nodeMatches(Node node);

    protected abstract void operateOnNode(InstallContext installContext, Node node);
}
