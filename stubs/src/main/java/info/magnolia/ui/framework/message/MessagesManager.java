/* Stand-in for the host CMS API (not the real host): keeps the messages broadcast to all users, oldest first. */
package info.magnolia.ui.framework.message;

import info.magnolia.ui.api.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

@Singleton
public class MessagesManager {

    private final List<Message> messages = new ArrayList<>();

    public void broadcastMessage(Message message) {
        messages.add(message);
    }

    public List<Message> getMessages() {
        return messages;
    }
}
