/* Stand-in for the host CMS API (not the real host): removes those of several nodes of a workspace that exist. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.List;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class RemoveNodesTask extends AbstractRepositoryTask {

    private final String workspace;
    private final List<String> paths;

    // failIfMissing is not enforced: a missing path is skipped.
    public RemoveNodesTask(String name, String workspace, List<String> paths, boolean failIfMissing) {
        super(name, name);
        this.workspace = workspace;
        this.paths = paths;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getJCRSession(workspace);
        for (String path : paths) {
            if (session.nodeExists(path)) {
                session.removeItem(path);
            }
        }
    }
}
