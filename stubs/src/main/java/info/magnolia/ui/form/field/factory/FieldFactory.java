/* Stand-in for the host CMS API (not the real host): builds the Vaadin field of one field definition. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.cms.i18n.I18nContentSupport;
import info.magnolia.objectfactory.ComponentProvider;

import com.vaadin.v7.ui.Field;

public interface FieldFactory {

    Field<?> createField();

    void setComponentProvider(ComponentProvider componentProvider);

    void setI18nContentSupport(I18nContentSupport i18nContentSupport);
}
