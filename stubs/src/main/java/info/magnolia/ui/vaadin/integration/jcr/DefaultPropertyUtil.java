/* Stand-in for the host CMS API (not the real host): turns a string into a value of a given type. */
package info.magnolia.ui.vaadin.integration.jcr;

import org.apache.commons.beanutils.ConvertUtils;

public final class DefaultPropertyUtil {

    private DefaultPropertyUtil() {
    }

    public static Object createTypedValue(Class<?> type, String value) {
        return value == null ? null : ConvertUtils.convert(value, type);
    }
}
