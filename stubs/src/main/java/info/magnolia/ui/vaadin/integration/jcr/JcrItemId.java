/* Stand-in for the host CMS API (not the real host): id of a JCR node: its identifier and workspace. */
package info.magnolia.ui.vaadin.integration.jcr;

import java.io.Serializable;
import java.util.Objects;

public class JcrItemId implements Serializable {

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
    public boolean equals(Object o) {
        return o instanceof JcrItemId && Objects.equals(uuid, ((JcrItemId) o).uuid) && Objects.equals(workspace, ((JcrItemId) o).workspace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, workspace);
    }

    @Override
    public String toString() {
        return workspace + ":" + uuid;
    }
}
