/* Stand-in for the host CMS API (not the real host): changes a config property if it has the expected value. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * A missing node or property, or another value, leaves things as they are with a warning.
 */
public class CheckAndModifyPropertyValueTask extends AbstractRepositoryTask {

    private final String path;
    private final String property;
    private final String expectedValue;
    private final String newValue;

    public CheckAndModifyPropertyValueTask(String path, String property, String expectedValue, String newValue) {
        super("Change " + property, "Changes " + path + "/" + property + " from '" + expectedValue + "' to '" + newValue + "'");
        this.path = path;
        this.property = property;
        this.expectedValue = expectedValue;
        this.newValue = newValue;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(path) || !session.getNode(path).hasProperty(property)) {
            installContext.warn("Property " + property + " not found at " + path);
        } else if (!expectedValue.equals(session.getNode(path).getProperty(property).getString())) {
            installContext.warn("Property " + path + "/" + property + " is not '" + expectedValue + "', left as it is");
        } else {
            session.getNode(path).setProperty(property, newValue);
        }
    }
}
