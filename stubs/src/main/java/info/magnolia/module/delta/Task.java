/* Stand-in for the host CMS API (not the real host): one install or update step. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public interface Task {

    void execute(InstallContext installContext) throws TaskExecutionException;
}
