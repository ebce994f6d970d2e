/* Stand-in for the host CMS API (not the real host): runs a task if a config node has a property. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public class PropertyExistsDelegateTask extends ConditionalDelegateTask {

    private final String path;

    public PropertyExistsDelegateTask(String name, String path, String property, Task ifTrue) {
        super(ifTrue, null);
        this.path = path + "/" + property;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        return installContext.getConfigJCRSession().propertyExists(path);
    }
}
