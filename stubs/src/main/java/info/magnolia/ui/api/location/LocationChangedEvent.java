/* Stand-in for the host CMS API (not the real host): fired when the user moves to another location. */
package info.magnolia.ui.api.location;

import info.magnolia.event.Event;
import info.magnolia.event.EventHandler;

public class LocationChangedEvent implements Event<LocationChangedEvent.Handler> {

    private final Location newLocation;

    public LocationChangedEvent(Location newLocation) {
        this.newLocation = newLocation;
    }

    public Location getNewLocation() {
        return newLocation;
    }

    @Override
    public void dispatch(Handler handler) {
        handler.onLocationChanged(this);
    }

    public interface Handler extends EventHandler {
        void onLocationChanged(LocationChangedEvent event);
    }
}
