/* Stand-in for the host CMS API (not the real host): content connector over the nodes of one workspace. */
package info.magnolia.ui.vaadin.integration.contentconnector;

import info.magnolia.ui.vaadin.integration.jcr.JcrItemAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;

import javax.inject.Inject;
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
     * A node adapter for the JcrItemId of a readable node, else null.
     */
    @Override
    public Item getItem(Object itemId) {
        try {
            return new JcrNodeAdapter(JcrItemUtil.getJcrItem((JcrItemId) itemId));
        } catch (RepositoryException e) {
            return null;
        }
    }

    @Override
    public Object getItemId(Item item) {
        return ((JcrItemAdapter) item).getItemId();
    }
}
