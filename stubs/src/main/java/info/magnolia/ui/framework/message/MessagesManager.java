/* Stand-in for the host CMS API (not the real host): keeps the messages broadcast to all users, in order. */
package info.magnolia.ui.framework.message;

import info.magnolia.ui.api.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Singleton;

@Singleton
public class MessagesManager {

    private final List<Message> messages = new CopyOnWriteArrayList<>();

    public void broadcastMessage(Message message) {
        messages.add(message);
    }

    /**
     * The messages broadcast so far, oldest first.
     */
    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }
}
