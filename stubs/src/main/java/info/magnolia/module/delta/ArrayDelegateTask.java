/* Stand-in for the host CMS API (not the real host): runs several tasks in order. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public class ArrayDelegateTask implements Task {

    private final Task[] tasks;

    public ArrayDelegateTask(String name, Task... tasks) {
        this.tasks = tasks;
    }

    public ArrayDelegateTask(String name, String description, Task... tasks) {
        this.tasks = tasks;
    }

    @Override
    public void execute(InstallContext installContext) throws TaskExecutionException {
        for (Task task : tasks) {
            task.execute(installContext);
        }
    }
}
