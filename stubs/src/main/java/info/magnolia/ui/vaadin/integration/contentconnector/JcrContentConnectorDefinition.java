/* Stand-in for the host CMS API (not the real host): the workspace a JCR content connector works on (website unless set). */
package info.magnolia.ui.vaadin.integration.contentconnector;

public class JcrContentConnectorDefinition {

    private String workspace = "website";

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }
}
