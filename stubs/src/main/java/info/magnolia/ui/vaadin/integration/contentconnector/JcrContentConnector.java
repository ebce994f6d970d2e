/* Stand-in for the host CMS API (not the real host): content connector over the nodes of one workspace. */
package info.magnolia.ui.vaadin.integration.contentconnector;

import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
import javax.jcr.ItemNotFoundException;
import javax.jcr.RepositoryException;

import com.vaadin.v7.data.Item;

public class JcrContentConnector implements ContentConnector {

    private final JcrContentConnectorDefinition definition;

    @Inject
    public JcrContentConnector(JcrContentConnectorDefinition definition) {
        this.definition = definition;
    }

    public JcrContentConnectorDefinition getContentConnectorDefinition() {
        return definition;
    }

    /**
     * A node adapter for a JcrItemId of an existing node, else null.
     */
    @Override
    public Item getItem(Object itemId) {
        if (!(itemId instanceof JcrItemId)) {
            return null;
        }
        try {
            return new JcrNodeAdapter(JcrItemUtil.getJcrItem((JcrItemId) itemId));
        } catch (ItemNotFoundException e) {
            return null;
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }

    @Override
    public Object getItemId(Item item) {
        return item instanceof JcrItemAdapter ? ((JcrItemAdapter) item).getItemId() : null;
    }
}
