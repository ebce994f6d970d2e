/* Stand-in for the host CMS API (not the real host): imports a file from the current module's bootstrap folder. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

/**
 * The file name is taken relative to /mgnl-bootstrap/&lt;current module&gt;/.
 */
public class BootstrapSingleModuleResource extends AbstractRepositoryTask {

    private final String resource;

    public BootstrapSingleModuleResource(String resource) {
        this("Bootstrap " + resource, "Bootstraps " + resource, resource);
    }

    public BootstrapSingleModuleResource(String name, String description, String resource) {
        super(name, description);
        this.resource = resource;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Bootstrapper.bootstrap(installContext, "/mgnl-bootstrap/" + installContext.getCurrentModule().getName() + "/" + resource, null);
    }
}
