/* Stand-in for the host CMS API (not the real host): whether this instance is the authoring (admin) one. */
package info.magnolia.cms.beans.config;

import javax.inject.Singleton;

/**
 * An authoring instance unless set otherwise.
 */
@Singleton
public class ServerConfiguration {

    private boolean admin = true;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
