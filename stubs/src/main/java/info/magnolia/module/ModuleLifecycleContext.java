/* Stand-in for the host CMS API (not the real host): tells a module class why it is started or stopped. */
package info.magnolia.module;

public class ModuleLifecycleContext {

    public static final int PHASE_SYSTEM_STARTUP = 1;
    public static final int PHASE_SYSTEM_SHUTDOWN = 2;

    private final int phase;

    public ModuleLifecycleContext(int phase) {
        this.phase = phase;
    }

    public int getPhase() {
        return phase;
    }
}
