/* Stand-in for the host CMS API (not the real host): a Vaadin item over a JCR item. */
package info.magnolia.ui.vaadin.integration.jcr;

import javax.jcr.RepositoryException;

import com.vaadin.v7.data.Item;

public abstract class JcrItemAdapter implements Item {

    public abstract javax.jcr.Item getJcrItem();

    public abstract boolean isNode();

    public abstract String getWorkspace();

    public abstract JcrItemId getItemId();

    /**
     * Writes the changed properties to the JCR item (without saving) and returns it.
     */
    public abstract javax.jcr.Item applyChanges() throws RepositoryException;
}
