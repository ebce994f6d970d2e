/*
 * Converts preview settings between the UI item edited in the preview app and the flat map of
 * request parameters that ends up in the preview URL. In the map, the persona path sits under the
 * prefixed persona parameter name and each trait value under its prefixed trait name, formatted by
 * that trait's converter. In the item, the persona sits under the presenter's persona property and
 * each trait under its plain name. Both directions skip null or empty values and traits without a
 * converter. Converting an item to a map and back therefore keeps only values that can be both
 * written and read.
 */
package info.magnolia.personalization.preview.parameter.service;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.PropertysetItem;

import info.magnolia.personalization.PreviewAppModule;
import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;
import info.magnolia.personalization.preview.ui.parameters.PreviewParametersPresenter;
import info.magnolia.personalization.preview.util.PreviewUtil;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.ui.vaadin.integration.jcr.DefaultProperty;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of {@link PreviewParameterConverterService}.
 */
public class PreviewParameterConverterServiceImpl implements PreviewParameterConverterService {

    private final TraitDefinitionRegistry traitDefinitionRegistry;
    private final PreviewUtil previewUtil;
    private final Provider<PreviewAppModule> previewAppModuleProvider;

    @Inject
    public PreviewParameterConverterServiceImpl(TraitDefinitionRegistry traitDefinitionRegistry, PreviewUtil previewUtil, Provider<PreviewAppModule> previewAppModuleProvider) {
        this.traitDefinitionRegistry = traitDefinitionRegistry;
        this.previewUtil = previewUtil;
        this.previewAppModuleProvider = previewAppModuleProvider;
    }

    /**
     * The persona switcher's item property holds the persona's path, which goes to the parameter PreviewFilter
     * reads the persona from.
     */
    private String getPersonaParameterName() {
        // The module is fetched from its provider on every call, so the name follows the current
        // module configuration.
        return previewUtil.getPrefixedParameterName(previewAppModuleProvider.get().getPersonaParameterName());
    }

    @Override
    public Map<String, String> getPreviewParametersFromItem(Item item) {
        Map<String, String> params = new HashMap<String, String>();
        Property<?> persona = item.getItemProperty(PreviewParametersPresenter.PERSONA_PROPERTY_NAME);
        // No persona property, or one with a null value, leaves the persona parameter out of the
        // map.
        if (persona != null && persona.getValue() != null) {
            params.put(getPersonaParameterName(), persona.getValue().toString());
        }
        for (TraitDefinition traitDefinition : traitDefinitionRegistry.getTraitDefinitions()) {
            final String traitName = traitDefinition.getName();
            if (item.getItemProperty(traitName) != null) {
                // The raw converter type lets toString take the property value as a plain Object.
                PreviewParameterConverter converter = previewUtil.getPreviewParameterConverter(traitDefinition);
                if (converter != null) {

                    Object object = item.getItemProperty(traitName).getValue();
                    if (object != null) {
                        String value = converter.toString(object);
                        // A converter returning null or an empty string drops the trait.
                        // DateParameterConverter does this for anything that is not a Date.
                        if (StringUtils.isNotEmpty(value)) {
                            params.put(previewUtil.getPrefixedParameterName(traitName), value);
                        }
                    }
                }
            }
        }
        return params;
    }

    @Override
    public Item getItemFromPreviewParameters(Map<String, String> parameters) {
        PropertysetItem item = new PropertysetItem();
        String persona = parameters.get(getPersonaParameterName());
        if (StringUtils.isNotEmpty(persona)) {
            item.addItemProperty(PreviewParametersPresenter.PERSONA_PROPERTY_NAME, new DefaultProperty<>(String.class, persona));
        }
        for (TraitDefinition traitDefinition : traitDefinitionRegistry.getTraitDefinitions()) {
            final String prefixedName = previewUtil.getPrefixedParameterName(traitDefinition.getName());
            // A missing key and an empty value are treated alike: the trait gets no item property.
            if (parameters.containsKey(prefixedName) && StringUtils.isNotEmpty(parameters.get(prefixedName))) {
                PreviewParameterConverter converter = previewUtil.getPreviewParameterConverter(traitDefinition);
                if (converter != null) {
                    final String parameterValue = parameters.get(prefixedName);
                    // The property is typed with the trait class. When the converter cannot parse
                    // the text, as DateParameterConverter returns null for unparsable dates, the
                    // property still gets added, holding null.
                    Property property = new DefaultProperty(traitDefinition.getTraitClass(), converter.fromString(parameterValue));

                    // The property is stored under the unprefixed name, the same key
                    // getPreviewParametersFromItem looks up, so the two methods mirror each other.
                    item.addItemProperty(traitDefinition.getName(), property);
                }
            }
        }
        return item;
    }
}
