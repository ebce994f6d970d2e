/* Stand-in for the host CMS API (not the real host): the row of an editor's actions, primary then secondary, by name. */
package info.magnolia.ui.dialog.actionarea.view;

import info.magnolia.ui.api.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class EditorActionAreaView implements View {

    private final CssLayout primary = new CssLayout();
    private final CssLayout secondary = new CssLayout();
    private final CssLayout layout = new CssLayout(secondary, primary);
    private final Map<String, View> actions = new LinkedHashMap<>();

    public void addPrimaryAction(View action, String actionName) {
        primary.addComponent(action.asVaadinComponent());
        actions.put(actionName, action);
    }

    public void addSecondaryAction(View action, String actionName) {
        secondary.addComponent(action.asVaadinComponent());
        actions.put(actionName, action);
    }

    /**
     * The rendered actions by name, in the order they were added.
     */
    public Map<String, View> getActions() {
        return actions;
    }

    @Override
    public Component asVaadinComponent() {
        return layout;
    }
}
