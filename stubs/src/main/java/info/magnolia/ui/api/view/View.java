/* Stand-in for the host CMS API (not the real host): something shown as one Vaadin component. */
package info.magnolia.ui.api.view;

import com.vaadin.ui.Component;

public interface View {

    Component asVaadinComponent();
}
