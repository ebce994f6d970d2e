/* Stand-in for the host CMS API (not the real host): runs a task if a config property has the expected value. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * propertyMustExist: if true, a missing node or property fails the task; if false it counts as another value.
 */
public class PropertyValueDelegateTask extends ConditionalDelegateTask {

    private final String path;
    private final String property;
    private final String expectedValue;
    private final boolean propertyMustExist;

    public PropertyValueDelegateTask(String name, String path, String property, String expectedValue, boolean propertyMustExist, Task ifTrue) {
        this(name, path, property, expectedValue, propertyMustExist, ifTrue, null);
    }

    public PropertyValueDelegateTask(String name, String path, String property, String expectedValue, boolean propertyMustExist, Task ifTrue, Task ifFalse) {
        super(name, name, ifTrue, ifFalse);
        this.path = path;
        this.property = property;
        this.expectedValue = expectedValue;
        this.propertyMustExist = propertyMustExist;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(path) || !session.getNode(path).hasProperty(property)) {
            if (propertyMustExist) {
                throw new TaskExecutionException("Property " + property + " missing at " + path);
            }
            return false;
        }
        return expectedValue.equals(session.getNode(path).getProperty(property).getString());
    }
}
