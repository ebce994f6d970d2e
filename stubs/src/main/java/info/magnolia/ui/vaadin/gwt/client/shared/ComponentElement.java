/* Stand-in for the host CMS API (not the real host): a page editor element as the client describes it. */
package info.magnolia.ui.vaadin.gwt.client.shared;

public class ComponentElement extends AbstractElement {
}
