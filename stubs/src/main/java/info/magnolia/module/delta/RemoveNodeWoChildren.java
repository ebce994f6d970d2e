/* Stand-in for the host CMS API (not the real host): removes a config node only if it has no child nodes. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class RemoveNodeWoChildren extends AbstractRepositoryTask {

    private final String path;

    public RemoveNodeWoChildren(String name, String path) {
        super(name, name);
        this.path = path;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (session.nodeExists(path) && !session.getNode(path).hasNodes()) {
            session.removeItem(path);
        }
    }
}
