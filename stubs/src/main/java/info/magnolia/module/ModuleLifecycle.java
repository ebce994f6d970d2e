/* Stand-in for the host CMS API (not the real host): a module class that is started and stopped with the system. */
package info.magnolia.module;

public interface ModuleLifecycle {

    void start(ModuleLifecycleContext moduleLifecycleContext);

    void stop(ModuleLifecycleContext moduleLifecycleContext);
}
