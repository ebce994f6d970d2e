/* Stand-in for the host CMS API (not the real host): licence check that always refuses. */
package info.magnolia.license;

public final class LicenseUtil {

    private LicenseUtil() {
    }

    /**
     * Always false: no key, setting, date or class passes this stand-in.
     */
    public static boolean isLicensed(String moduleName) {
        return false;
    }
}
