/* Stand-in for the host CMS API (not the real host): the current user's view of the repository and of scoped attributes. */
package info.magnolia.context;

import info.magnolia.cms.security.User;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public interface Context {

    int LOCAL_SCOPE = 1;
    int SESSION_SCOPE = 2;

    Session getJCRSession(String workspaceName) throws RepositoryException;

    Object getAttribute(String name);

    Object getAttribute(String name, int scope);

    void setAttribute(String name, Object value, int scope);

    void removeAttribute(String name, int scope);

    User getUser();
}
