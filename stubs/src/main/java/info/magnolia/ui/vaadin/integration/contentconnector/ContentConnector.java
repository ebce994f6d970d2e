/* Stand-in for the host CMS API (not the real host): maps item ids to items and back for a content source. */
package info.magnolia.ui.vaadin.integration.contentconnector;

import com.vaadin.v7.data.Item;

public interface ContentConnector {

    Item getItem(Object itemId);

    Object getItemId(Item item);
}
