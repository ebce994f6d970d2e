/* Stand-in for the host CMS API (not the real host): runs a task if a config property has the expected value. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

// propertyMustExist is not enforced: a missing property counts as another value.
public class PropertyValueDelegateTask extends ConditionalDelegateTask {

    private final String path;
    private final String expectedValue;

    public PropertyValueDelegateTask(String name, String path, String property, String expectedValue, boolean propertyMustExist, Task ifTrue) {
        super(ifTrue, null);
        this.path = path + "/" + property;
        this.expectedValue = expectedValue;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        return session.propertyExists(path) && expectedValue.equals(session.getProperty(path).getString());
    }
}
