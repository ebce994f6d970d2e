/* Stand-in for the host CMS API (not the real host): plain context with attribute maps and admin sessions of the repository. */
package info.magnolia.context;

import info.magnolia.cms.security.User;
import info.magnolia.repository.RepositoryManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class SimpleContext implements Context {

    private static final Map<String, Object> application = new ConcurrentHashMap<>();

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Object> local = new ConcurrentHashMap<>();
    private final Map<String, Object> session = new ConcurrentHashMap<>();
    private User user;

    /**
     * One session per workspace, kept while it is live (a repository reset ends it).
     */
    @Override
    public synchronized Session getJCRSession(String workspaceName) throws RepositoryException {
        Session s = sessions.get(workspaceName);
        if (s == null || !s.isLive()) {
            s = RepositoryManager.login(workspaceName);
            sessions.put(workspaceName, s);
        }
        return s;
    }

    @Override
    public Object getAttribute(String name) {
        for (int scope = LOCAL_SCOPE; scope <= APPLICATION_SCOPE; scope++) {
            Object value = getAttribute(name, scope);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public Object getAttribute(String name, int scope) {
        return map(scope).get(name);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        if (value == null) {
            removeAttribute(name, scope);
        } else {
            map(scope).put(name, value);
        }
    }

    @Override
    public void removeAttribute(String name, int scope) {
        map(scope).remove(name);
    }

    private Map<String, Object> map(int scope) {
        return scope == LOCAL_SCOPE ? local : scope == SESSION_SCOPE ? session : application;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Logs out the sessions this context opened.
     */
    public synchronized void release() {
        sessions.values().stream().filter(Session::isLive).forEach(Session::logout);
        sessions.clear();
    }
}
