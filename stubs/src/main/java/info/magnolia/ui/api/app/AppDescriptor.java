/* Stand-in for the host CMS API (not the real host): the configuration of an app. */
package info.magnolia.ui.api.app;

public interface AppDescriptor {

    String getName();
}
