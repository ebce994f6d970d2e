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

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Object> local = new ConcurrentHashMap<>();
    private final Map<String, Object> session = new ConcurrentHashMap<>();
    private User user;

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
        // Only local and then session scope are searched; Magnolia's context also has an
        // application scope, which this stub folds into the session map (any scope other than
        // LOCAL_SCOPE goes there).
        Object value = getAttribute(name, LOCAL_SCOPE);
        return value != null ? value : getAttribute(name, SESSION_SCOPE);
    }

    @Override
    public Object getAttribute(String name, int scope) {
        return map(scope).get(name);
    }

    @Override
    public void setAttribute(String name, Object value, int scope) {
        map(scope).put(name, value);
    }

    @Override
    public void removeAttribute(String name, int scope) {
        map(scope).remove(name);
    }

    private Map<String, Object> map(int scope) {
        return scope == LOCAL_SCOPE ? local : session;
    }

    @Override
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
