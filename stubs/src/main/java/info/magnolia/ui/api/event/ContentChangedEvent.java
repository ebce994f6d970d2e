/* Stand-in for the host CMS API (not the real host): fired when the content of an item changed. */
package info.magnolia.ui.api.event;

import info.magnolia.event.Event;
import info.magnolia.event.EventHandler;

public class ContentChangedEvent implements Event<ContentChangedEvent.Handler> {

    private final Object itemId;

    public ContentChangedEvent(Object itemId) {
        this.itemId = itemId;
    }

    public ContentChangedEvent(Object itemId, boolean itemContentChanged) {
        this(itemId);
    }

    public Object getItemId() {
        return itemId;
    }

    @Override
    public void dispatch(Handler handler) {
        handler.onContentChanged(this);
    }

    public interface Handler extends EventHandler {
        void onContentChanged(ContentChangedEvent event);
    }
}
