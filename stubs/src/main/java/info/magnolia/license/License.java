/* Stand-in for the host CMS API (not the real host): a licence; carries nothing, since no licence passes here. */
package info.magnolia.license;

public class License {
}
