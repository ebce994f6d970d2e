/* Stand-in for the host CMS API (not the real host): base of the factories of multi-value fields. */
package info.magnolia.ui.form.field.factory;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.i18n.I18NAuthoringSupport;
import info.magnolia.ui.form.field.definition.MultiValueFieldDefinition;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.PropertysetItem;

public abstract class MultiValueFieldFactory<D extends MultiValueFieldDefinition> extends AbstractFieldFactory<D, PropertysetItem> {

    public MultiValueFieldFactory(D definition, Item relatedFieldItem, UiContext uiContext, I18NAuthoringSupport i18nAuthoringSupport,
                                  FieldFactoryFactory fieldFactoryFactory, ComponentProvider componentProvider) {
        super(definition, relatedFieldItem);
    }
}
