/* Stand-in for the host CMS API (not the real host): nodes of the content type take no children; nothing moves into itself or below itself. */
package info.magnolia.ui.workbench.tree.drop;

import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import com.vaadin.v7.data.Item;

public class JcrContentDropConstraint extends OnlyNodesDropConstraint {

    private final ContentConnector contentConnector;
    private final String nodeType;

    public JcrContentDropConstraint(ContentConnector contentConnector, String nodeType) {
        this.contentConnector = contentConnector;
        this.nodeType = nodeType;
    }

    public boolean allowedAsChild(Object sourceItemId, Object targetItemId) {
        Node source = node(sourceItemId);
        Node target = node(targetItemId);
        try {
            return source != null && target != null && !target.isNodeType(nodeType) && !(target.getPath() + "/").startsWith(source.getPath() + "/");
        } catch (RepositoryException e) {
            return false;
        }
    }

    private Node node(Object itemId) {
        Item item = contentConnector.getItem(itemId);
        return item instanceof JcrNodeAdapter ? ((JcrNodeAdapter) item).getJcrItem() : null;
    }
}
