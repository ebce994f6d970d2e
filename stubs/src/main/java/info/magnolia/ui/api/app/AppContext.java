/* Stand-in for the host CMS API (not the real host): a running app holding its sub-apps. */
package info.magnolia.ui.api.app;

import info.magnolia.ui.api.location.Location;

public interface AppContext {

    String getName();

    AppDescriptor getAppDescriptor();

    void updateSubAppLocation(SubAppContext subAppContext, Location location);
}
