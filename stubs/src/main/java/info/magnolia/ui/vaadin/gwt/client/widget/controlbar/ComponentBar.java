/* Stand-in for the host CMS API (not the real host): the page editor's bar over a component, holding its controls. */
package info.magnolia.ui.vaadin.gwt.client.widget.controlbar;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

/**
 * Created through GWT.create (so a module may replace it), then given its listener, which builds the controls.
 */
public class ComponentBar extends FlowPanel {

    protected Listener listener;

    public ComponentBar() {
        setStyleName("componentBar");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        clear();
        createControls();
    }

    /** Base controls: an edit button. */
    protected void createControls() {
        Label edit = new Label();
        edit.setStyleName("editorIcon");
        edit.addStyleName("icon-edit");
        edit.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                listener.onAction("editComponent", new HashMap<String, String>());
            }
        });
        addButton(edit);
    }

    protected void addButton(Widget button) {
        add(button);
    }

    /** The component element's side: its markup attributes and the actions the bar fires. */
    public interface Listener {

        String getAttribute(String name);

        void onAction(String actionName, Map<String, String> parameters);
    }
}
