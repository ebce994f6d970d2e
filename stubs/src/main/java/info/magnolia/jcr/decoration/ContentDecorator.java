/* Stand-in for the host CMS API (not the real host): decorates content read while a page is delivered. */
package info.magnolia.jcr.decoration;

import javax.jcr.Node;

/**
 * Applied by the rendering engine to the page it delivers; see {@link info.magnolia.rendering.engine.RenderingEngine}.
 */
public interface ContentDecorator {

    Node wrapNode(Node node);
}
