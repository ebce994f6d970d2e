/* Stand-in for the host CMS API (not the real host): a servlet filter that runs at most once per request. */
package info.magnolia.cms.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A request attribute marks the request as filtered by this filter class; a second pass or a disabled filter goes straight on. */
public abstract class OncePerRequestAbstractMgnlFilter implements Filter {

    private boolean enabled = true;

    public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String attribute = getClass().getName() + ".FILTERED";
        if (!enabled || request.getAttribute(attribute) != null) {
            chain.doFilter(request, response);
            return;
        }
        request.setAttribute(attribute, Boolean.TRUE);
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
