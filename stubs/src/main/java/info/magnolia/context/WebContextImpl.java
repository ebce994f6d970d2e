/* Stand-in for the host CMS API (not the real host): web context over a servlet request and response. */
package info.magnolia.context;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Local attributes are request attributes, session attributes live in the HTTP session.
 */
public class WebContextImpl extends SimpleContext implements WebContext {

    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public WebContextImpl(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    @Override
    public HttpServletRequest getRequest() {
        return request;
    }

    @Override
    public HttpServletResponse getResponse() {
        return response;
    }

    @Override
    public String getParameter(String name) {
        return request.getParameter(name);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new LinkedHashMap<>();
        request.getParameterMap().forEach((name, values) -> parameters.put(name, values.length > 0 ? values[0] : null));
        return parameters;
    }

    @Override
    public Object getAttribute(String name, int scope) {
        if (scope == LOCAL_SCOPE) {
            return request.getAttribute(name);
        }
        if (scope == SESSION_SCOPE) {
            HttpSession httpSession = request.getSession(false);
            return httpSession == null ? null : httpSession.getAttribute(name);
        }
        return super.getAttribute(name, scope);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        if (scope == LOCAL_SCOPE) {
            request.setAttribute(name, value);
        } else if (scope == SESSION_SCOPE) {
            request.getSession(true).setAttribute(name, value);
        } else {
            super.setAttribute(name, value, scope);
        }
    }

    @Override
    public void removeAttribute(String name, int scope) {
        if (scope == LOCAL_SCOPE) {
            request.removeAttribute(name);
        } else if (scope == SESSION_SCOPE) {
            HttpSession httpSession = request.getSession(false);
            if (httpSession != null) {
                httpSession.removeAttribute(name);
            }
        } else {
            super.removeAttribute(name, scope);
        }
    }
}
