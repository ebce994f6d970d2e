/* Stand-in for the host CMS API (not the real host): a running sub-app's UI context and location. */
package info.magnolia.ui.api.app;

import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.location.Location;

public interface SubAppContext extends UiContext {

    AppContext getAppContext();

    Location getLocation();

    void setLocation(Location location);
}
