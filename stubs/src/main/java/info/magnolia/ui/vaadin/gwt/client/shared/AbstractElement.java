/* Stand-in for the host CMS API (not the real host): a page editor element as the client describes it. */
package info.magnolia.ui.vaadin.gwt.client.shared;

public abstract class AbstractElement {

    private String workspace;
    private String path;
    private String dialog;

    public String getWorkspace() {
        return workspace;
    }

    public void setWorkspace(String workspace) {
        this.workspace = workspace;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDialog() {
        return dialog;
    }

    public void setDialog(String dialog) {
        this.dialog = dialog;
    }
}
