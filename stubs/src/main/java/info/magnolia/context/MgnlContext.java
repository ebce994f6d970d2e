/* Stand-in for the host CMS API (not the real host): static access to the current thread's context. */
package info.magnolia.context;

import info.magnolia.cms.security.User;

import java.util.Collections;
import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * A thread without a context of its own (set with {@link #setInstance}) uses one shared system context.
 */
public final class MgnlContext {

    private static final ThreadLocal<Context> current = new ThreadLocal<>();
    private static final SimpleContext system = new SimpleContext();

    private MgnlContext() {
    }

    public static Context getInstance() {
        Context context = current.get();
        return context != null ? context : system;
    }

    /**
     * Sets this thread's context; null returns the thread to the system context.
     */
    public static void setInstance(Context context) {
        if (context == null) {
            current.remove();
        } else {
            current.set(context);
        }
    }

    public static boolean isWebContext() {
        return getInstance() instanceof WebContext;
    }

    public static WebContext getWebContext() {
        Context context = getInstance();
        if (!(context instanceof WebContext)) {
            throw new IllegalStateException("The current context is no web context");
        }
        return (WebContext) context;
    }

    public static Session getJCRSession(String workspaceName) throws RepositoryException {
        return getInstance().getJCRSession(workspaceName);
    }

    public static Object getAttribute(String name) {
        return getInstance().getAttribute(name);
    }

    public static void setAttribute(String name, Object value) {
        getInstance().setAttribute(name, value, Context.LOCAL_SCOPE);
    }

    public static String getParameter(String name) {
        return isWebContext() ? getWebContext().getParameter(name) : null;
    }

    public static Map<String, String> getParameters() {
        return isWebContext() ? getWebContext().getParameters() : Collections.emptyMap();
    }

    public static User getUser() {
        return getInstance().getUser();
    }
}
