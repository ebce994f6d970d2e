/* Stand-in for the host CMS API (not the real host): a typed in-memory property. */
package info.magnolia.ui.vaadin.integration.jcr;

import com.vaadin.v7.data.util.ObjectProperty;

public class DefaultProperty<T> extends ObjectProperty<T> {

    public DefaultProperty(Class<T> type, T value) {
        super(value, type);
    }
}
