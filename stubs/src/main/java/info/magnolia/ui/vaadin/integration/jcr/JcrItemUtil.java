/* Stand-in for the host CMS API (not the real host): converts between JCR nodes and their item ids. */
package info.magnolia.ui.vaadin.integration.jcr;

import info.magnolia.context.MgnlContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public final class JcrItemUtil {

    private JcrItemUtil() {
    }

    public static JcrItemId getItemId(Node node) throws RepositoryException {
        return new JcrNodeItemId(node.getIdentifier(), node.getSession().getWorkspace().getName());
    }

    public static Node getJcrItem(JcrItemId itemId) throws RepositoryException {
        return MgnlContext.getJCRSession(itemId.getWorkspace()).getNodeByIdentifier(itemId.getUuid());
    }
}
