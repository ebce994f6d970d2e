/* Stand-in for the host CMS API (not the real host): runs a task depending on whether a config node exists. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public class NodeExistsDelegateTask extends ConditionalDelegateTask {

    private final String path;

    public NodeExistsDelegateTask(String name, String path, Task ifTrue) {
        this(name, path, ifTrue, null);
    }

    public NodeExistsDelegateTask(String name, String path, Task ifTrue, Task ifFalse) {
        super(ifTrue, ifFalse);
        this.path = path;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        return installContext.getConfigJCRSession().nodeExists(path);
    }
}
