package info.magnolia.personalization.preview.ui.event;

import com.vaadin.v7.data.Item;

import info.magnolia.event.Event;
import info.magnolia.event.EventHandler;

/**
 * Fired when a preview parameter changes; carries the item of all preview parameters.
 */
public class PreviewChangedEvent implements Event<PreviewChangedEvent.Handler> {

    private final Item item;

    public PreviewChangedEvent(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public void dispatch(Handler handler) {
        handler.onPreviewChanged(this);
    }

    /**
     * Handles {@link PreviewChangedEvent}.
     */
    public interface Handler extends EventHandler {

        void onPreviewChanged(PreviewChangedEvent event);
    }
}
