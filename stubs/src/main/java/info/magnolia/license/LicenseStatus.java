/* Stand-in for the host CMS API (not the real host): result of a module's licence check. */
package info.magnolia.license;

public class LicenseStatus {

    private final int status;

    public LicenseStatus(int status, String message, License license) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
