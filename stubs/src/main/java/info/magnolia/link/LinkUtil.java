/* Stand-in for the host CMS API (not the real host): page links and query parameters. */
package info.magnolia.link;

import info.magnolia.context.MgnlContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class LinkUtil {

    /** The request's context path, the node's path and ".html". */
    public static String createAbsoluteLink(Node node) throws RepositoryException {
        String contextPath = MgnlContext.isWebContext() ? MgnlContext.getWebContext().getRequest().getContextPath() : "";
        return contextPath + node.getPath() + ".html";
    }

    /** Appends "?name=value", or "&amp;name=value" when the link has a query already; both URL-encoded. */
    public static void addParameter(StringBuffer link, String name, String value) {
        link.append(link.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
}
