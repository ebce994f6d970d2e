/* Stand-in for the host CMS API (not the real host): whether this instance is the authoring (admin) one. */
package info.magnolia.cms.beans.config;

import javax.inject.Singleton;

@Singleton
public class ServerConfiguration {

    public boolean isAdmin() {
        return true;
    }
}
