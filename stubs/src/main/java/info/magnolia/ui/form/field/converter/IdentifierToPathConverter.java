/* Stand-in for the host CMS API (not the real host): converts between a stored identifier and the path shown. */
package info.magnolia.ui.form.field.converter;

import com.vaadin.v7.data.util.converter.Converter;

public interface IdentifierToPathConverter extends Converter<String, String> {

    @Override
    default Class<String> getModelType() {
        return String.class;
    }

    @Override
    default Class<String> getPresentationType() {
        return String.class;
    }
}
