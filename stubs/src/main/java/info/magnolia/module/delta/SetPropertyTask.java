/* Stand-in for the host CMS API (not the real host): sets a property on a node if the node exists. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class SetPropertyTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String path;
    private final String property;
    private final String value;

    public SetPropertyTask(String workspace, String path, String property, String value) {
        super(null, null);
        this.workspace = workspace;
        this.path = path;
        this.property = property;
        this.value = value;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getJCRSession(workspace);
        if (session.nodeExists(path)) {
            session.getNode(path).setProperty(property, value);
        }
    }
}
