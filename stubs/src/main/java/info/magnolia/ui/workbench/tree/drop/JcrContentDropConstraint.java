/* Stand-in for the host CMS API (not the real host): nodes of the content type take no children; nothing moves into itself or below itself. */
package info.magnolia.ui.workbench.tree.drop;

import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vaadin.v7.data.Item;

/**
 * Item ids are resolved through the content connector, or, without one, as JCR item ids in the current context.
 */
public class JcrContentDropConstraint extends OnlyNodesDropConstraint {

    private static final Logger log = LoggerFactory.getLogger(JcrContentDropConstraint.class);

    private final ContentConnector contentConnector;
    private final String nodeType;

    public JcrContentDropConstraint(ContentConnector contentConnector, String nodeType) {
        this.contentConnector = contentConnector;
        this.nodeType = nodeType;
    }

    @Override
    public boolean allowedAsChild(Object sourceItemId, Object targetItemId) {
        try {
            Node source = node(sourceItemId);
            Node target = node(targetItemId);
            return source != null && target != null && !target.isNodeType(nodeType)
                    && !(target.getPath() + "/").startsWith(source.getPath() + "/");
        } catch (RepositoryException e) {
            log.warn("Cannot check drop of {} on {}", sourceItemId, targetItemId, e);
            return false;
        }
    }

    private Node node(Object itemId) throws RepositoryException {
        if (contentConnector != null) {
            Item item = contentConnector.getItem(itemId);
            return item instanceof JcrNodeAdapter ? ((JcrNodeAdapter) item).getJcrItem() : null;
        }
        return itemId instanceof JcrItemId ? JcrItemUtil.getJcrItem((JcrItemId) itemId) : null;
    }
}
