/* Stand-in for the host CMS API (not the real host): licence check that always refuses. */
package info.magnolia.license;

public final class LicenseUtil {

    private LicenseUtil() {
    }

    public static boolean isLicensed(String moduleName) {
        return false;
    }
}
