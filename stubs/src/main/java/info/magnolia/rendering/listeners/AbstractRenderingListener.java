/* Stand-in for the host CMS API (not the real host): base of rendering listeners. */
package info.magnolia.rendering.listeners;

public abstract class AbstractRenderingListener implements RenderingListener {
}
