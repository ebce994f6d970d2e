/* Stand-in for the host CMS API (not the real host): imports one item (with its subtree) of a bootstrap file. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public class PartialBootstrapTask extends BootstrapSingleResource {

    private final String itemPath;

    public PartialBootstrapTask(String name, String resource, String itemPath) {
        super(name, name, resource);
        this.itemPath = itemPath;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws TaskExecutionException {
        bootstrap(installContext, resource, itemPath);
    }
}
