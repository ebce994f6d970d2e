/* Stand-in for the host CMS API (not the real host): tells a module class why it is started or stopped (phase 1: system startup, 3: system shutdown). */
package info.magnolia.module;

public class ModuleLifecycleContext {

    private final int phase;

    public ModuleLifecycleContext(int phase) {
        this.phase = phase;
    }

    public int getPhase() {
        return phase;
    }
}
