/* Stand-in for the host CMS API (not the real host): leaves a warning in the install messages. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

public class WarnTask implements Task {

    private final String message;

    public WarnTask(String name, String message) {
        this.message = message;
    }

    @Override
    public void execute(InstallContext installContext) {
        installContext.warn(message);
    }
}
