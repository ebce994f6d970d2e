/* Stand-in for the host CMS API (not the real host): synchronous event bus dispatching to handlers registered per event class. */
package info.magnolia.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private final List<Map.Entry<Class<?>, EventHandler>> handlers = new CopyOnWriteArrayList<>();

    public <H extends EventHandler> HandlerRegistration addHandler(Class<? extends Event<H>> eventClass, H handler) {
        Map.Entry<Class<?>, EventHandler> entry = Map.entry(eventClass, handler);
        handlers.add(entry);
        return () -> handlers.remove(entry);
    }

    @SuppressWarnings("unchecked")
    public <H extends EventHandler> void fireEvent(Event<H> event) {
        for (Map.Entry<Class<?>, EventHandler> entry : handlers) {
            if (entry.getKey().isInstance(event)) {
                event.dispatch((H) entry.getValue());
            }
        }
    }
}
