/* Stand-in for the host CMS API (not the real host): kind of a message sent to users. */
package info.magnolia.ui.api.message;

public enum MessageType {
    ERROR, WARNING, INFO
}
