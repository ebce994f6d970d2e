/* Stand-in for the host CMS API (not the real host): runs a JCR-SQL2 query and works on each node found. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.query.Query;

/**
 * The query is the subclass's own statement, run as given.
 */
public abstract class QueryTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String query;

    public QueryTask(String name, String description, String workspace, String query) {
        super(name, description);
        this.workspace = workspace;
        this.query = query;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Query q = installContext.getJCRSession(workspace).getWorkspace().getQueryManager().createQuery(query, Query.JCR_SQL2);
        List<Node> nodes = new ArrayList<>();
        for (NodeIterator it = q.execute().getNodes(); it.hasNext(); ) {
            nodes.add(it.nextNode());
        }
        for (Node node : nodes) {
            operateOnNode(installContext, node);
        }
    }

    protected abstract void operateOnNode(InstallContext installContext, Node node);
}
