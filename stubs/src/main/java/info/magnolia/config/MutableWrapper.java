/* Stand-in for the host CMS API (not the real host): a changeable stand-in for a definition, leaving the original untouched. */
package info.magnolia.config;

import org.apache.commons.beanutils.PropertyUtils;

/** A shallow copy of the same class, made through its public no-argument constructor and its bean properties. */
public final class MutableWrapper {

    private MutableWrapper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T wrap(T object) {
        try {
            T copy = (T) object.getClass().getConstructor().newInstance();
            PropertyUtils.copyProperties(copy, object);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot wrap " + object.getClass().getName(), e);
        }
    }
}
