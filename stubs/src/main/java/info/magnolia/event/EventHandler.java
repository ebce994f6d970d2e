/* Stand-in for the host CMS API (not the real host): marker type for event handlers. */
package info.magnolia.event;

public interface EventHandler {
}
