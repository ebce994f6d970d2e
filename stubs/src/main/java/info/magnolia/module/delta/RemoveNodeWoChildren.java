/* Stand-in for the host CMS API (not the real host): removes a config node only if it has no child nodes. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * Properties do not count; a node that still has children stays, with a warning.
 */
public class RemoveNodeWoChildren extends AbstractRepositoryTask {

    private final String path;

    public RemoveNodeWoChildren(String name, String path) {
        super(name, name);
        this.path = path;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(path)) {
            return;
        }
        Node node = session.getNode(path);
        if (node.hasNodes()) {
            installContext.warn("Node " + path + " has child nodes and was not removed");
        } else {
            node.remove();
        }
    }
}
