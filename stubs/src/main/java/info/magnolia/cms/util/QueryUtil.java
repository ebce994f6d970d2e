/* Stand-in for the host CMS API (not the real host): runs a query in a workspace of the current context. */
package info.magnolia.cms.util;

import info.magnolia.context.MgnlContext;

import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.query.Query;

public class QueryUtil {

    public static NodeIterator search(String workspace, String statement) throws RepositoryException {
        return search(workspace, statement, Query.JCR_SQL2);
    }

    public static NodeIterator search(String workspace, String statement, String language) throws RepositoryException {
        return MgnlContext.getJCRSession(workspace).getWorkspace().getQueryManager().createQuery(statement, language).execute().getNodes();
    }
}
