/* Stand-in for the host CMS API (not the real host): host node type names and their mgnl: properties. */
package info.magnolia.jcr.util;

import info.magnolia.cms.security.User;
import info.magnolia.context.MgnlContext;

import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class NodeTypes {

    public static class Page {
        public static final String NAME = "mgnl:page";
    }

    public static class Renderable {
        public static String getTemplate(Node node) throws RepositoryException {
            return node.hasProperty("mgnl:template") ? node.getProperty("mgnl:template").getString() : null;
        }
    }

    public static class LastModified {
        public static void update(Node node) throws RepositoryException {
            User user = MgnlContext.getUser();
            node.setProperty("mgnl:lastModified", Calendar.getInstance());
            node.setProperty("mgnl:lastModifiedBy", user == null ? "system" : user.getName());
        }
    }
}
