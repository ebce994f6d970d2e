/* Stand-in for the host CMS API (not the real host): a message to users: type, subject and text. */
package info.magnolia.ui.api.message;

public class Message {

    private MessageType type;
    private String subject;
    private String message;

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
