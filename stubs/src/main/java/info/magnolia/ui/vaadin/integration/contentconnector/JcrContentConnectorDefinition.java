/* Stand-in for the host CMS API (not the real host): the workspace a JCR content connector works on (here always website). */
package info.magnolia.ui.vaadin.integration.contentconnector;

public class JcrContentConnectorDefinition {

    public String getWorkspace() {
        return "website";
    }
}
