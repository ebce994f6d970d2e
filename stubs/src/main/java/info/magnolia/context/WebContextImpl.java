/* Stand-in for the host CMS API (not the real host): web context over a servlet request and response. */
package info.magnolia.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// Local attributes are request attributes, falling back to request parameters.
public class WebContextImpl extends SimpleContext implements WebContext {

    private final HttpServletRequest request;

    /**
     * The response is dropped here, while Magnolia's web context keeps it for getResponse.
     */
    public WebContextImpl(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public String getParameter(String name) {
        return request.getParameter(name);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        if (scope == LOCAL_SCOPE) {
            Object value = request.getAttribute(name);
            return value != null ? value : request.getParameter(name);
        }
        // Any scope other than local uses the HTTP session here, while Magnolia serves application
        // scope from shared attributes instead.
        HttpSession session = request.getSession(false);
        return session == null ? null : session.getAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        if (scope == LOCAL_SCOPE) {
            request.setAttribute(name, value);
        } else {
            request.getSession(true).setAttribute(name, value);
        }
    }

    @Override
    public void removeAttribute(String name, int scope) {
        HttpSession session = request.getSession(false);
        if (scope == LOCAL_SCOPE) {
            request.removeAttribute(name);
        } else if (session != null) {
            session.removeAttribute(name);
        }
    }
}
