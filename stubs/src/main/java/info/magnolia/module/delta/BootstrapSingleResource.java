/* Stand-in for the host CMS API (not the real host): imports one bootstrap file. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

public class BootstrapSingleResource extends AbstractRepositoryTask {

    private final String resource;

    public BootstrapSingleResource(String name, String description, String resource) {
        super(name, description);
        this.resource = resource;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Bootstrapper.bootstrap(installContext, resource, null);
    }
}
