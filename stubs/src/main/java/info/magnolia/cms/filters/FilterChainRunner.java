/* Stand-in for the host CMS API (not the real host): runs a request through the filters configured under /server/filters. */
package info.magnolia.cms.filters;

import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanException;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.jcr.util.NodeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The filters are the /server/filters nodes (config workspace) with a class property, in node order; end runs last. */
public final class FilterChainRunner {

    private FilterChainRunner() {
    }

    public static void run(HttpServletRequest request, HttpServletResponse response, FilterChain end) throws IOException, ServletException {
        List<Filter> filters = new ArrayList<>();
        try {
            Session session = MgnlContext.getJCRSession("config");
            if (session.nodeExists("/server/filters")) {
                for (Node node : NodeUtil.getNodes(session.getNode("/server/filters"))) {
                    if (node.hasProperty("class")) {
                        filters.add((Filter) new Node2BeanProcessor().toBean(node, Filter.class));
                    }
                }
            }
        } catch (RepositoryException | Node2BeanException e) {
            throw new ServletException("Cannot read the filter configuration", e);
        }
        Iterator<Filter> next = filters.iterator();
        new FilterChain() {
            @Override
            public void doFilter(ServletRequest req, ServletResponse resp) throws IOException, ServletException {
                if (next.hasNext()) {
                    next.next().doFilter(req, resp, this);
                } else {
                    end.doFilter(req, resp);
                }
            }
        }.doFilter(request, response);
    }
}
