/* Stand-in for the host CMS API (not the real host): checks availability rules; the plug-in only passes it along. */
package info.magnolia.ui.api.availability;

public class AvailabilityChecker {
}
