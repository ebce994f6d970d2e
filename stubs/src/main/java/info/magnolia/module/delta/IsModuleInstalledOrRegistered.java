/* Stand-in for the host CMS API (not the real host): runs a task if a module is known. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;
import info.magnolia.module.ModuleManager;

import javax.jcr.RepositoryException;

public class IsModuleInstalledOrRegistered extends ConditionalDelegateTask {

    private final String moduleName;

    public IsModuleInstalledOrRegistered(String name, String moduleName, Task ifTrue) {
        super(ifTrue, null);
        this.moduleName = moduleName;
    }

    @Override
    protected boolean condition(InstallContext installContext) throws RepositoryException {
        return ModuleManager.getModule(moduleName) != null || installContext.getConfigJCRSession().nodeExists("/modules/" + moduleName);
    }
}
