/* Stand-in for the host CMS API (not the real host): a Vaadin item over a JCR item. */
package info.magnolia.ui.vaadin.integration.jcr;

import com.vaadin.v7.data.Item;

public abstract class JcrItemAdapter implements Item {

    public abstract javax.jcr.Item getJcrItem();

    public abstract JcrItemId getItemId();
}
