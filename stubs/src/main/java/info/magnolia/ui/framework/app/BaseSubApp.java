/* Stand-in for the host CMS API (not the real host): base of sub-apps; the location lives in the sub-app context. */
package info.magnolia.ui.framework.app;

import info.magnolia.ui.api.app.AppContext;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.view.View;

public class BaseSubApp<V extends View> {

    private final SubAppContext subAppContext;
    private final V view;

    public BaseSubApp(SubAppContext subAppContext, V view) {
        this.subAppContext = subAppContext;
        this.view = view;
    }

    /**
     * Unlike the real base class, no onSubAppStart hook runs here after the location is stored.
     */
    public V start(Location location) {
        subAppContext.setLocation(location);
        return view;
    }

    public void locationChanged(Location location) {
        subAppContext.setLocation(location);
    }

    public Location getCurrentLocation() {
        return subAppContext.getLocation();
    }

    protected void onSubAppStop() {
    }

    public SubAppContext getSubAppContext() {
        return subAppContext;
    }

    public AppContext getAppContext() {
        return subAppContext.getAppContext();
    }
}
