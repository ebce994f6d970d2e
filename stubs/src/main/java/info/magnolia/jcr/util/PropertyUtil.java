/* Stand-in for the host CMS API (not the real host): property reads with defaults. */
package info.magnolia.jcr.util;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class PropertyUtil {

    public static String getString(Node node, String name, String defaultValue) {
        try {
            return node.hasProperty(name) ? node.getProperty(name).getString() : defaultValue;
        } catch (RepositoryException e) {
            return defaultValue;
        }
    }
}
