package info.magnolia.personalization.preview.ui;

import info.magnolia.personalization.preview.ui.component.IFrameNavigationTracker;
import info.magnolia.personalization.preview.ui.parameters.PreviewParametersView;
import info.magnolia.ui.api.view.View;

/**
 * The view of Preview sub app.
 */
public interface PreviewSubAppView extends View {

    /**
     * Set navigation listener.
     *
     * @param listener - a Listener
     */
    void setNavigationListener(IFrameNavigationTracker.Listener listener);

    /**
     * Set preview parameter view.
     *
     * @param previewParameters - a view
     */
    void setPreviewParameters(PreviewParametersView previewParameters);

    /**
     * Set url.
     *
     * @param url - for iframe.
     */
    void setUrl(String url);

    /**
     * Set listener.
     *
     * @param listener - for preview actions.
     */
    void setListener(Listener listener);

    /**
     * Listener implemented by the View's presenter.
     */
    public interface Listener {

        /**
         * Called when the user closes the preview. The presenter then stops the whole app, not
         * just this sub app.
         */
        void onClose();

    }


}
