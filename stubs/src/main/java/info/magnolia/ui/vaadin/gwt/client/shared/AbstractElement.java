/* Stand-in for the host CMS API (not the real host): a page editor element as the client describes it. */
package info.magnolia.ui.vaadin.gwt.client.shared;
public abstract class AbstractElement {
    private String workspace, path, dialog;
    public String getWorkspace() { return workspace; } public void setWorkspace(String w) { workspace = w; }
    public String getPath() { return path; } public void setPath(String p) { path = p; }
    public String getDialog() { return dialog; } public void setDialog(String d) { dialog = d; }
}
