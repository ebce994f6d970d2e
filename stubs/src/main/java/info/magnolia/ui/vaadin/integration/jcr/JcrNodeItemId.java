/* Stand-in for the host CMS API (not the real host): id of an item known to be a node. */
package info.magnolia.ui.vaadin.integration.jcr;

public class JcrNodeItemId extends JcrItemId {

    public JcrNodeItemId(String uuid, String workspace) {
        super(uuid, workspace);
    }
}
