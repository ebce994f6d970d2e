/* Stand-in for the host CMS API (not the real host): imports one item (with its subtree) of a bootstrap file. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.RepositoryException;

/**
 * itemPath starts with the file's root node name, with or without a leading slash.
 */
public class PartialBootstrapTask extends AbstractRepositoryTask {

    private final String resource;
    private final String itemPath;

    public PartialBootstrapTask(String name, String resource, String itemPath) {
        super(name, name);
        this.resource = resource;
        this.itemPath = itemPath;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        Bootstrapper.bootstrap(installContext, resource, itemPath);
    }
}
