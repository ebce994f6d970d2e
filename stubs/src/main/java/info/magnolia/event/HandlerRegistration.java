/* Stand-in for the host CMS API (not the real host): handle to unregister an event handler. */
package info.magnolia.event;

public interface HandlerRegistration {

    void removeHandler();
}
