/* Stand-in for the host CMS API (not the real host): closes an opened overlay. */
package info.magnolia.ui.api.overlay;

public interface OverlayCloser {

    void close();
}
