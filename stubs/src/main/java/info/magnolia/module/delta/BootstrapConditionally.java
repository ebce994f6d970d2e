/* Stand-in for the host CMS API (not the real host): imports a bootstrap file unless its node exists already. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.List;

import javax.jcr.RepositoryException;

public class BootstrapConditionally extends BootstrapSingleResource {

    public BootstrapConditionally(String name, String description, String resource) {
        super(name, description, resource);
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        String[] parts = resource.substring(resource.lastIndexOf('/') + 1).split("\\.");
        String path = "/" + String.join("/", List.of(parts).subList(1, parts.length - 1));
        if (!installContext.getJCRSession(parts[0]).nodeExists(path)) {
            super.doExecute(installContext);
        }
    }
}
