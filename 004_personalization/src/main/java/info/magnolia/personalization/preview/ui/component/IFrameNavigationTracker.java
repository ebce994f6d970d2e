package info.magnolia.personalization.preview.ui.component;

import com.vaadin.annotations.JavaScript;
import com.vaadin.server.AbstractJavaScriptExtension;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.BrowserFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * Tells its listener the node path of each page the frame loads (the page's URL path without
 * context path and extension; "null" when the browser cannot read it).
 */
@JavaScript("iframe-navigation-tracker.js")
public class IFrameNavigationTracker extends AbstractJavaScriptExtension {

    private Listener listener;

    public IFrameNavigationTracker(BrowserFrame frame) {
        super(frame);
        addFunction("navigated", arguments -> {
            VaadinRequest request = VaadinService.getCurrentRequest();
            navigated(StringUtils.removeStart(arguments.getString(0), request == null ? "" : request.getContextPath()));
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void navigated(String path) {
        if (listener != null) {
            listener.onNavigation(path);
        }
    }

    /**
     * Notified when the frame navigates.
     */
    public interface Listener {

        void onNavigation(String path);
    }
}
