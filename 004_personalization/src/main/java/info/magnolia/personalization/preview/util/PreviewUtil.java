package info.magnolia.personalization.preview.util;

import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.personalization.PreviewAppModule;
import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;
import info.magnolia.personalization.registry.TraitDefinition;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods to access the preview related entities.
 *
 */
@Singleton
public final class PreviewUtil {

    /**
     * A provider, so the module's current prefix is read on each call rather than fixed at
     * construction.
     */
    private final Provider<PreviewAppModule> previewAppModuleProvider;

    private final ComponentProvider componentProvider;

    @Inject
    public PreviewUtil(final Provider<PreviewAppModule> previewAppModuleProvider, final ComponentProvider componentProvider) {
        this.previewAppModuleProvider = previewAppModuleProvider;
        this.componentProvider = componentProvider;
    }

    /**
     * Get the preview parameter converter instance for the given trait definition.
     * @param traitDefinition the trait definition.
     * @return the converter instance, or null for a trait without a converter class.
     */
    public PreviewParameterConverter getPreviewParameterConverter(TraitDefinition traitDefinition) {
        // Builds a new converter on each call through the component provider, so its dependencies
        // are injected and no instance is shared between calls.
        return traitDefinition.getConverterClass() == null ? null : componentProvider.newInstance(traitDefinition.getConverterClass());
    }

    /**
     * Get the prefixed preview parameter name.
     * @param name the preview parameter name.
     * @return the prefixed name.
     */
    public String getPrefixedParameterName(String name) {
        // Only the first letter of the name is upper-cased. For example "country" becomes the
        // prefix followed by "Country", and an empty name yields the prefix alone.
        return previewAppModuleProvider.get().getPreviewParameterPrefix() + StringUtils.capitalize(name);
    }
}
