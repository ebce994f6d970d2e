/* Stand-in for the host CMS API (not the real host): the configuration of a sub-app: its class, the content it works on and its workbench. */
package info.magnolia.ui.api.app.registry;

import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnectorDefinition;
import info.magnolia.ui.workbench.definition.ConfiguredWorkbenchDefinition;

public class ConfiguredSubAppDescriptor {

    private Class<?> subAppClass;
    private JcrContentConnectorDefinition contentConnector = new JcrContentConnectorDefinition();
    private ConfiguredWorkbenchDefinition workbench;

    public Class<?> getSubAppClass() {
        return subAppClass;
    }

    public void setSubAppClass(Class<?> subAppClass) {
        this.subAppClass = subAppClass;
    }

    public JcrContentConnectorDefinition getContentConnector() {
        return contentConnector;
    }

    public void setContentConnector(JcrContentConnectorDefinition contentConnector) {
        this.contentConnector = contentConnector;
    }

    public ConfiguredWorkbenchDefinition getWorkbench() {
        return workbench;
    }

    public void setWorkbench(ConfiguredWorkbenchDefinition workbench) {
        this.workbench = workbench;
    }
}
