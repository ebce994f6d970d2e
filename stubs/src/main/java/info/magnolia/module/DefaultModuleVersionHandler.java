/* Stand-in for the host CMS API (not the real host): install and update steps of a module. */
package info.magnolia.module;

import info.magnolia.module.delta.BootstrapSingleResource;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.Task;

import java.util.ArrayList;
import java.util.List;

public class DefaultModuleVersionHandler {

    private final List<Delta> deltas = new ArrayList<>();

    protected void register(Delta delta) {
        deltas.add(delta);
    }

    // A fresh install (fromVersion null) bootstraps every file in mgnl-bootstrap/<module>/, then the extra install tasks.
    public List<Delta> getDeltas(InstallContext installContext, String fromVersion) {
        String version = installContext.getCurrentModule().version();
        if (fromVersion == null) {
            DeltaBuilder install = DeltaBuilder.update(version, null);
            for (String resource : ModuleManager.listResources("mgnl-bootstrap/" + installContext.getCurrentModule().name())) {
                install.addTask(new BootstrapSingleResource(null, null, "/" + resource));
            }
            getExtraInstallTasks(installContext).forEach(install::addTask);
            return List.of(install);
        }
        return deltas.stream()
                .filter(d -> ModuleManager.compareVersions(d.getVersion(), fromVersion) > 0 && ModuleManager.compareVersions(d.getVersion(), version) <= 0)
                .sorted((a, b) -> ModuleManager.compareVersions(a.getVersion(), b.getVersion()))
                .toList();
    }

    protected List<Task> getExtraInstallTasks(InstallContext installContext) {
        return List.of();
    }
}
