/* Stand-in for the host CMS API (not the real host): returns a definition with its message keys translated. */
package info.magnolia.i18nsystem;

import info.magnolia.config.MutableWrapper;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * A copy (see MutableWrapper) whose String properties that are message keys hold the translation; nested
 * beans of info.magnolia.* classes and lists of them are decorated too. An object that cannot be copied stays.
 */
@Singleton
public class I18nizer {

    private final SimpleTranslator translator;

    @Inject
    public I18nizer(SimpleTranslator translator) {
        this.translator = translator;
    }

    public <T> T decorate(T object) {
        if (object == null || !object.getClass().getName().startsWith("info.magnolia.")) {
            return object;
        }
        T copy;
        try {
            copy = MutableWrapper.wrap(object);
        } catch (IllegalArgumentException e) {
            return object;
        }
        for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(copy)) {
            if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
                continue;
            }
            try {
                Object value = descriptor.getReadMethod().invoke(copy);
                Object decorated;
                if (value instanceof String && translator.hasMessage((String) value)) {
                    decorated = translator.translate((String) value);
                } else if (value instanceof List) {
                    List<Object> list = new ArrayList<>();
                    for (Object element : (List<?>) value) {
                        list.add(decorate(element));
                    }
                    decorated = list;
                } else {
                    decorated = decorate(value);
                }
                if (decorated != value) {
                    descriptor.getWriteMethod().invoke(copy, decorated);
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // a property that cannot be set back keeps its value
            }
        }
        return copy;
    }
}
