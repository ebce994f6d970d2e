/* Stand-in for the host CMS API (not the real host): a View around any Vaadin component. */
package info.magnolia.ui.framework.overlay;

import info.magnolia.ui.api.view.View;

import com.vaadin.ui.Component;

public class ViewAdapter implements View {

    private final Component component;

    public ViewAdapter(Component component) {
        this.component = component;
    }

    @Override
    public Component asVaadinComponent() {
        return component;
    }
}
