/* Stand-in for the host CMS API (not the real host): a module whose use depends on a licence. */
package info.magnolia.license;

public interface EnterpriseLicensedModule {

    String[] getSupportedEditions();

    boolean isDemoAllowed();

    boolean isForceCheck();

    LicenseStatus checkLicense(License license);
}
