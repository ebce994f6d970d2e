/* Stand-in for the host CMS API (not the real host): a context bound to one HTTP request. */
package info.magnolia.context;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebContext extends Context {

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    String getParameter(String name);

    Map<String, String> getParameters();
}
