package info.magnolia.personalization.preview.ui.event;

import info.magnolia.event.Event;
import info.magnolia.event.EventHandler;

/**
 * Fired when another page is chosen for the preview; carries the page's path.
 */
public class PreviewPageChangedEvent implements Event<PreviewPageChangedEvent.Handler> {

    private final String path;

    public PreviewPageChangedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void dispatch(Handler handler) {
        handler.onPreviewPageChanged(this);
    }

    /**
     * Handles {@link PreviewPageChangedEvent}.
     */
    public interface Handler extends EventHandler {

        void onPreviewPageChanged(PreviewPageChangedEvent event);
    }
}
