/* Stand-in for the host CMS API (not the real host): static access to the current thread's context. */
package info.magnolia.context;

import info.magnolia.cms.security.User;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

// A thread without a context of its own uses one shared system context.
public final class MgnlContext {

    private static final ThreadLocal<Context> current = new ThreadLocal<>();
    private static final SimpleContext system = new SimpleContext();

    private MgnlContext() {
    }

    public static Context getInstance() {
        Context context = current.get();
        return context != null ? context : system;
    }

    public static void setInstance(Context context) {
        current.set(context);
    }

    public static boolean isWebContext() {
        return getInstance() instanceof WebContext;
    }

    public static WebContext getWebContext() {
        return (WebContext) getInstance();
    }

    public static Session getJCRSession(String workspaceName) throws RepositoryException {
        return getInstance().getJCRSession(workspaceName);
    }

    public static String getParameter(String name) {
        return isWebContext() ? getWebContext().getParameter(name) : null;
    }

    public static User getUser() {
        return getInstance().getUser();
    }
}
