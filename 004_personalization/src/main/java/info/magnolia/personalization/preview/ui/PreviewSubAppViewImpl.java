/*
 * Vaadin layout of the preview sub-app: a panel holding the current preview parameters view, a
 * full-size frame showing the preview URL, and a close button. Clicks on close go to the view
 * listener. Page loads inside the frame go through the tracker attached to the frame, whose
 * listener is set separately with setNavigationListener.
 */
package info.magnolia.personalization.preview.ui;

import com.vaadin.server.ExternalResource;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.personalization.preview.ui.component.IFrameNavigationTracker;
import info.magnolia.personalization.preview.ui.parameters.PreviewParametersView;

import javax.inject.Inject;

/**
 * Default implementation of {@link PreviewSubAppView}: the parameters panel, the preview frame and a close button.
 */
public class PreviewSubAppViewImpl extends CssLayout implements PreviewSubAppView {

    private final CssLayout parameters = new CssLayout();
    private final BrowserFrame frame = new BrowserFrame();
    /**
     * Built with the frame, so the tracker extends the frame and reports the frame's navigations.
     */
    private final IFrameNavigationTracker navigationTracker = new IFrameNavigationTracker(frame);
    private PreviewSubAppView.Listener listener;

    @Inject
    public PreviewSubAppViewImpl(SimpleTranslator i18n) {
        addStyleName("preview-app");
        frame.setSizeFull();
        // The listener is read at click time, so setListener must be called before the button is
        // first clicked.
        Button close = new Button(i18n.translate("personalization-preview-app.close.label"), event -> listener.onClose());
        close.addStyleName("close-button");
        addComponents(parameters, frame, close);
    }

    @Override
    public void setNavigationListener(IFrameNavigationTracker.Listener listener) {
        navigationTracker.setListener(listener);
    }

    @Override
    public void setPreviewParameters(PreviewParametersView previewParameters) {
        // Replaces rather than appends, so repeated calls show only the latest parameters view.
        parameters.removeAllComponents();
        parameters.addComponent(previewParameters.asVaadinComponent());
    }

    @Override
    public void setUrl(String url) {
        frame.setSource(new ExternalResource(url));
    }

    @Override
    public void setListener(PreviewSubAppView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Component asVaadinComponent() {
        return this;
    }
}
