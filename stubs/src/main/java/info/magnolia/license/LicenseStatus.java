/* Stand-in for the host CMS API (not the real host): result of a module's licence check. */
package info.magnolia.license;

public class LicenseStatus {

    private final int status;
    private final String message;
    private final License license;

    public LicenseStatus(int status, String message, License license) {
        this.status = status;
        this.message = message;
        this.license = license;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public License getLicense() {
        return license;
    }
}
