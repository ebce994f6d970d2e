/* Stand-in for the host CMS API (not the real host): style of a notification or confirmation. */
package info.magnolia.ui.vaadin.overlay;

public enum MessageStyleTypeEnum {
    INFO, WARNING, ERROR
}
