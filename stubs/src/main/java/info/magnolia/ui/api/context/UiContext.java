/* Stand-in for the host CMS API (not the real host): the UI area (shell, app, sub-app) that opens overlays, notifications and prompts. */
package info.magnolia.ui.api.context;

import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

public interface UiContext {

    OverlayCloser openOverlay(View view);

    void openNotification(MessageStyleTypeEnum type, boolean doesTimeout, String title);

    void openConfirmation(MessageStyleTypeEnum type, String title, String body, String confirmButtonText, String cancelButtonText,
                          boolean cancelIsDefault, ConfirmationCallback callback);
}
