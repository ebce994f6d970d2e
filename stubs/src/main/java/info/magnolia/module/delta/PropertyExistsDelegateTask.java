/* Stand-in for the host CMS API (not the real host): runs a task if a config node has a property. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class PropertyExistsDelegateTask extends ConditionalDelegateTask {

    private final String path;
    private final String property;

    public PropertyExistsDelegateTask(String name, String path, String property, Task ifTrue) {
        super(name, name, ifTrue, null);
        this.path = path;
        this.property = property;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        return session.nodeExists(path) && session.getNode(path).hasProperty(property);
    }
}
