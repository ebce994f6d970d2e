/* Stand-in for the host CMS API (not the real host): removes a config property if present. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class RemovePropertyTask extends AbstractRepositoryTask {

    private final String path;

    public RemovePropertyTask(String name, String path, String property) {
        super(name, name);
        this.path = path + "/" + property;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (session.propertyExists(path)) {
            session.removeItem(path);
        }
    }
}
