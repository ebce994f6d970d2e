/* Stand-in for the host CMS API (not the real host): fired on the system event bus once every module has started. */
package info.magnolia.module;

import info.magnolia.event.Event;
import info.magnolia.event.EventHandler;

public class ModulesStartedEvent implements Event<ModulesStartedEvent.Handler> {

    @Override
    public void dispatch(Handler handler) {
        handler.onModuleStartupCompleted(this);
    }

    public interface Handler extends EventHandler {

        void onModuleStartupCompleted(ModulesStartedEvent event);
    }
}
