/* Stand-in for the host CMS API (not the real host): a context bound to one HTTP request. */
package info.magnolia.context;

import javax.servlet.http.HttpServletRequest;

public interface WebContext extends Context {

    HttpServletRequest getRequest();

    String getParameter(String name);
}
