/* Stand-in for the host CMS API (not the real host): converts between JCR nodes and their item ids. */
package info.magnolia.ui.vaadin.integration.jcr;

import info.magnolia.context.MgnlContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public final class JcrItemUtil {

    private JcrItemUtil() {
    }

    public static JcrItemId getItemId(Node node) throws RepositoryException {
        if (node == null) {
            return null;
        }
        return new JcrNodeItemId(node.getIdentifier(), node.getSession().getWorkspace().getName());
    }

    /**
     * The node of the id, read from the current context's session of its workspace.
     */
    public static Node getJcrItem(JcrItemId itemId) throws RepositoryException {
        if (itemId == null) {
            return null;
        }
        return MgnlContext.getJCRSession(itemId.getWorkspace()).getNodeByIdentifier(itemId.getUuid());
    }
}
