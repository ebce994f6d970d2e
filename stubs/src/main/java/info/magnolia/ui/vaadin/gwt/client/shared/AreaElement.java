/* Stand-in for the host CMS API (not the real host): a page editor element as the client describes it. */
package info.magnolia.ui.vaadin.gwt.client.shared;

public class AreaElement extends AbstractElement {

    private String availableComponents;

    public String getAvailableComponents() {
        return availableComponents;
    }

    public void setAvailableComponents(String availableComponents) {
        this.availableComponents = availableComponents;
    }
}
