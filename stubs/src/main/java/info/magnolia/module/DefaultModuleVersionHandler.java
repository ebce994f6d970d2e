/* Stand-in for the host CMS API (not the real host): install and update steps of a module. */
package info.magnolia.module;

import info.magnolia.module.delta.BootstrapSingleResource;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class DefaultModuleVersionHandler {

    private final List<Delta> deltas = new ArrayList<>();

    protected void register(Delta delta) {
        deltas.add(delta);
    }

    /**
     * Fresh install (fromVersion null): every XML directly under mgnl-bootstrap/&lt;module&gt;/ by name,
     * then {@link #getExtraInstallTasks}. Update: the registered deltas above fromVersion and up to
     * the module's version, oldest first.
     */
    public List<Delta> getDeltas(InstallContext installContext, String fromVersion) {
        ModuleManager.Module module = installContext.getCurrentModule();
        if (fromVersion == null) {
            DeltaBuilder install = DeltaBuilder.update(module.getVersion(), "Install " + module.getName());
            for (String resource : ModuleManager.listResources("mgnl-bootstrap/" + module.getName())) {
                install.addTask(new BootstrapSingleResource("Bootstrap", "Bootstraps " + resource, "/" + resource));
            }
            getExtraInstallTasks(installContext).forEach(install::addTask);
            return List.of(install);
        }
        return deltas.stream()
                .filter(d -> ModuleManager.compareVersions(d.getVersion(), fromVersion) > 0)
                .filter(d -> module.getVersion() == null || ModuleManager.compareVersions(d.getVersion(), module.getVersion()) <= 0)
                .sorted(Comparator.comparing(Delta::getVersion, ModuleManager::compareVersions))
                .collect(Collectors.toList());
    }

    protected List<Task> getExtraInstallTasks(InstallContext installContext) {
        return new ArrayList<>();
    }
}
