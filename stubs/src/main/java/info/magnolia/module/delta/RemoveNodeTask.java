/* Stand-in for the host CMS API (not the real host): removes a config node if present. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class RemoveNodeTask extends AbstractRepositoryTask {

    private final String path;

    public RemoveNodeTask(String name, String path) {
        super(name, name);
        this.path = path;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (session.nodeExists(path)) {
            session.removeItem(path);
        }
    }
}
