/* Stand-in for the host CMS API (not the real host): a task that works on the repository; RepositoryException becomes TaskExecutionException. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public abstract class AbstractRepositoryTask implements Task {

    protected AbstractRepositoryTask(String name, String description) {
    }

    @Override
    public void execute(InstallContext installContext) throws TaskExecutionException {
        try {
            doExecute(installContext);
        } catch (RepositoryException e) {
            throw new TaskExecutionException(e.getMessage(), e);
        }
    }

    protected abstract void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException;
}
