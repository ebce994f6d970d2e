/* Stand-in for the host CMS API (not the real host): imports a bootstrap file unless its node exists already. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public class BootstrapConditionally extends AbstractRepositoryTask {

    private final String resource;

    public BootstrapConditionally(String name, String description, String resource) {
        super(name, description);
        this.resource = resource;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        if (installContext.getJCRSession(Bootstrapper.workspace(resource)).nodeExists(Bootstrapper.targetPath(resource))) {
            installContext.info(Bootstrapper.targetPath(resource) + " exists already, " + resource + " not imported");
        } else {
            Bootstrapper.bootstrap(installContext, resource, null);
        }
    }
}
