/* Stand-in for the host CMS API (not the real host): an event that knows how to call its handler type. */
package info.magnolia.event;

public interface Event<H extends EventHandler> {

    void dispatch(H handler);
}
