/* Stand-in for the host CMS API (not the real host): imports a file from the current module's bootstrap folder. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public class BootstrapSingleModuleResource extends BootstrapSingleResource {

    public BootstrapSingleModuleResource(String resource) {
        this(null, null, resource);
    }

    public BootstrapSingleModuleResource(String name, String description, String resource) {
        super(name, description, resource);
    }

    @Override
    protected void doExecute(InstallContext installContext) throws TaskExecutionException {
        bootstrap(installContext, "/mgnl-bootstrap/" + installContext.getCurrentModule().name() + "/" + resource, null);
    }
}
