/* Stand-in for the host CMS API (not the real host): host node type names and their mgnl: properties. */
package info.magnolia.jcr.util;

import info.magnolia.context.MgnlContext;

import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class NodeTypes {

    public static class Page {
        public static final String NAME = "mgnl:page";
    }

    public static class Area {
        public static final String NAME = "mgnl:area";
    }

    public static class Component {
        public static final String NAME = "mgnl:component";
    }

    public static class Renderable {
        public static final String TEMPLATE = "mgnl:template";

        /**
         * The template id the node is rendered with, or null when it has none.
         */
        public static String getTemplate(Node node) throws RepositoryException {
            return node.hasProperty(TEMPLATE) ? node.getProperty(TEMPLATE).getString() : null;
        }
    }

    public static class LastModified {
        public static final String LAST_MODIFIED = "mgnl:lastModified";
        public static final String LAST_MODIFIED_BY = "mgnl:lastModifiedBy";

        /**
         * Stamps the node with the current time and the current user's name (unsaved).
         */
        public static void update(Node node) throws RepositoryException {
            node.setProperty(LAST_MODIFIED, Calendar.getInstance());
            node.setProperty(LAST_MODIFIED_BY, currentUserName());
        }

        private static String currentUserName() {
            try {
                return MgnlContext.getUser().getName();
            } catch (RuntimeException e) {
                // no context or no user on this thread
                return "system";
            }
        }
    }
}
