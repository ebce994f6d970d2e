/* Stand-in for the host CMS API (not the real host): returns a definition with its message keys translated. */
package info.magnolia.i18nsystem;

import info.magnolia.config.MutableWrapper;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * decorate(object) gives a copy (see {@link MutableWrapper}) in which every String bean property
 * whose value is a known message key holds the translation; nested beans of host or project
 * classes (info.magnolia.*) and lists of them are decorated the same way. An object that cannot
 * be copied is returned as it is.
 */
@Singleton
public class I18nizer {

    private final SimpleTranslator translator;

    @Inject
    public I18nizer(SimpleTranslator translator) {
        this.translator = translator;
    }

    public <T> T decorate(T object) {
        return decorate(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <T> T decorate(T object, Map<Object, Object> done) {
        if (object == null || !object.getClass().getName().startsWith("info.magnolia.") || object.getClass().isEnum()) {
            return object;
        }
        if (done.containsKey(object)) {
            return (T) done.get(object);
        }
        T copy;
        try {
            copy = MutableWrapper.wrap(object);
        } catch (IllegalArgumentException e) {
            return object;
        }
        done.put(object, copy);
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(copy)) {
            if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
                continue;
            }
            try {
                Object value = descriptor.getReadMethod().invoke(copy);
                Object decorated = value;
                if (value instanceof String && translator.hasMessage((String) value)) {
                    decorated = translator.translate((String) value);
                } else if (value instanceof List) {
                    List<Object> list = new ArrayList<>();
                    for (Object element : (List<?>) value) {
                        list.add(decorate(element, done));
                    }
                    decorated = list;
                } else if (value != null) {
                    decorated = decorate(value, done);
                }
                if (decorated != value) {
                    descriptor.getWriteMethod().invoke(copy, decorated);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // a property that cannot be read or set back keeps its value
            }
        }
        return copy;
    }
}
