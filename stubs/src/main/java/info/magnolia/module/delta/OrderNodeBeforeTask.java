/* Stand-in for the host CMS API (not the real host): moves a node right before a named sibling. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class OrderNodeBeforeTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String path;
    private final String siblingName;

    public OrderNodeBeforeTask(String name, String description, String workspace, String path, String siblingName) {
        super(name, description);
        this.workspace = workspace;
        this.path = path;
        this.siblingName = siblingName;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getJCRSession(workspace);
        // A missing node or sibling is skipped silently in this stub, unlike the library task,
        // which fails when the node cannot be found.
        if (session.nodeExists(path) && session.getNode(path).getParent().hasNode(siblingName)) {
            Node node = session.getNode(path);
            node.getParent().orderBefore(node.getName(), siblingName);
        }
    }
}
