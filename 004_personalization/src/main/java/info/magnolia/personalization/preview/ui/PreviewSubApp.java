package info.magnolia.personalization.preview.ui;

import com.vaadin.v7.data.Item;

/**
 * Contract for listening for preview changes triggered by the preview app.
 */
public interface PreviewSubApp {

    /**
     * This method is invoked when the preview parameters set by {@link PreviewSubAppView#setPreviewParameters(info.magnolia.personalization.preview.ui.parameters.PreviewParametersView)} change.
     *
     * @param item The item containing the values entered by the user.
     */
    void previewParameterChanged(Item item);

}
