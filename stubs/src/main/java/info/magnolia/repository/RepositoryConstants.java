/* Stand-in for the host CMS API (not the real host): names of the host's standard workspaces. */
package info.magnolia.repository;

public final class RepositoryConstants {

    public static final String CONFIG = "config";
    public static final String WEBSITE = "website";
    public static final String VERSION_STORE = "mgnlVersion";

    private RepositoryConstants() {
    }
}
