/* Stand-in for the host CMS API (not the real host): starts and stops apps, opens an app's choose dialog. */
package info.magnolia.ui.api.app;

import info.magnolia.ui.api.context.UiContext;

public interface AppController {

    void openChooseDialog(String appName, UiContext uiContext, String selectedId, ChooseDialogCallback callback);

    void stopApp(String appName);
}
