/* Stand-in for the host CMS API (not the real host): turns a string into a value of a given type. */
package info.magnolia.ui.vaadin.integration.jcr;

import java.math.BigDecimal;

public final class DefaultPropertyUtil {

    private DefaultPropertyUtil() {
    }

    /**
     * The string as String, Long, Integer, Double, Boolean or BigDecimal; null stays null.
     */
    public static Object createTypedValue(Class<?> type, String value) {
        if (value == null || type == null || type == String.class) {
            return value;
        }
        if (type == Long.class) {
            return Long.valueOf(value);
        } else if (type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == Double.class) {
            return Double.valueOf(value);
        } else if (type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(value);
        }
        throw new IllegalArgumentException("Unsupported type " + type.getName());
    }
}
