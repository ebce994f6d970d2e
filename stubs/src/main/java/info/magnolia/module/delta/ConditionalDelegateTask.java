/* Stand-in for the host CMS API (not the real host): runs one task if a condition holds, another (optional) if not. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public abstract class ConditionalDelegateTask extends AbstractRepositoryTask {

    private final Task ifTrue;
    private final Task ifFalse;

    protected ConditionalDelegateTask(Task ifTrue, Task ifFalse) {
        super(null, null);
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Task task = condition(installContext) ? ifTrue : ifFalse;
        if (task != null) {
            task.execute(installContext);
        }
    }

    protected abstract boolean condition(InstallContext installContext) throws RepositoryException, TaskExecutionException;
}
