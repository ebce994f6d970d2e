/* Stand-in for the host CMS API (not the real host): runs a task if a module is known. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

/**
 * Kept simple: the module counts if its descriptor is on the classpath (registered) or the config
 * workspace has /modules/&lt;name&gt; (installed).
 */
public class IsModuleInstalledOrRegistered extends ConditionalDelegateTask {

    private final String moduleName;

    public IsModuleInstalledOrRegistered(String name, String moduleName, Task ifTrue) {
        super(name, name, ifTrue, null);
        this.moduleName = moduleName;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        return installContext.isModuleRegistered(moduleName) || installContext.getConfigJCRSession().nodeExists("/modules/" + moduleName);
    }
}
