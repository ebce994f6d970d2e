/* Stand-in for the host CMS API (not the real host): decorates content read while a page is delivered. */
package info.magnolia.jcr.decoration;

import javax.jcr.Node;

public interface ContentDecorator {

    Node wrapNode(Node node);
}
