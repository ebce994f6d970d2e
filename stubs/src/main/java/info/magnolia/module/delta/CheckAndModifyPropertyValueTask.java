/* Stand-in for the host CMS API (not the real host): changes a config property if it has the expected value. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class CheckAndModifyPropertyValueTask extends AbstractRepositoryTask {

    private final String path;
    private final String expectedValue;
    private final String newValue;

    public CheckAndModifyPropertyValueTask(String path, String property, String expectedValue, String newValue) {
        super(null, null);
        this.path = path + "/" + property;
        this.expectedValue = expectedValue;
        this.newValue = newValue;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (session.propertyExists(path) && expectedValue.equals(session.getProperty(path).getString())) {
            session.getProperty(path).setValue(newValue);
        }
    }
}
