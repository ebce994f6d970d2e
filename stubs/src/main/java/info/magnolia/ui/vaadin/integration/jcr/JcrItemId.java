/* Stand-in for the host CMS API (not the real host): id of a JCR node: its identifier and workspace. */
package info.magnolia.ui.vaadin.integration.jcr;

public class JcrItemId {

    private final String uuid;
    private final String workspace;

    public JcrItemId(String uuid, String workspace) {
        this.uuid = uuid;
        this.workspace = workspace;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWorkspace() {
        return workspace;
    }

    @Override
    public String toString() {
        return workspace + ":" + uuid;
    }
}
