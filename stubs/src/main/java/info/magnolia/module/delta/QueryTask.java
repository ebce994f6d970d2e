/* Stand-in for the host CMS API (not the real host): a task over the nodes a query finds; the subclass runs the query. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.Node;

public abstract class QueryTask extends AbstractRepositoryTask {

    public QueryTask(String name, String description, String workspace, String query) {
        super(name, description);
    }

    protected abstract void operateOnNode(InstallContext installContext, Node node);
}
