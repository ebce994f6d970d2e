/* Stand-in for the host CMS API (not the real host): removes several nodes of a workspace. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.List;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * failIfMissing: if true a missing path fails the task, if false it is skipped.
 */
public class RemoveNodesTask extends AbstractRepositoryTask {

    private final String workspace;
    private final List<String> paths;
    private final boolean failIfMissing;

    public RemoveNodesTask(String name, String workspace, List<String> paths, boolean failIfMissing) {
        super(name, name);
        this.workspace = workspace;
        this.paths = paths;
        this.failIfMissing = failIfMissing;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Session session = installContext.getJCRSession(workspace);
        for (String path : paths) {
            if (session.nodeExists(path)) {
                session.getNode(path).remove();
            } else if (failIfMissing) {
                throw new TaskExecutionException("Node " + path + " not found in " + workspace);
            }
        }
    }
}
