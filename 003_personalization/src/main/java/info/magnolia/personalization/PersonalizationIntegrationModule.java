/*
 * Lifecycle entry point of the personalization-integration module. It passes its collaborators to
 * the abstract parent, which schedules the license warning for after all modules have started. It
 * also ties the trait definition manager and the variant observing manager to the module's start
 * and stop callbacks.
 */
package info.magnolia.personalization;

import info.magnolia.context.Context;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.module.ModuleLifecycle;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.personalization.registry.ConfiguredTraitDefinitionManager;
import info.magnolia.personalization.registry.variant.ConfiguredVariantObservingManager;
import info.magnolia.ui.framework.message.MessagesManager;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Module class of personalization-integration; starts the trait definition and variant observing managers.
 */
public class PersonalizationIntegrationModule extends AbstractPersonalizationModule implements ModuleLifecycle {
    /**
     * Returned by getName, so it keys both the license check and the translation keys of the
     * warning.
     */
    public static final String NAME = "personalization-integration";
    private ConfiguredTraitDefinitionManager traitDefinitionManager;
    private final ConfiguredVariantObservingManager configuredVariantObservingManager;


    @Inject
    public PersonalizationIntegrationModule(ConfiguredTraitDefinitionManager configuredTraitDefinitionManager, ConfiguredVariantObservingManager configuredVariantObservingManager, MessagesManager messagesManager, SimpleTranslator simpleTranslator, Context context, @Named("system") EventBus systemEventBus) {
        super(messagesManager, simpleTranslator, context, systemEventBus);
        this.traitDefinitionManager = configuredTraitDefinitionManager;
        this.configuredVariantObservingManager = configuredVariantObservingManager;
    }

    public void start(ModuleLifecycleContext moduleLifecycleContext) {
        // Both managers are started here and stopped in stop in the same order; the license check
        // runs separately, after module startup completes.
        traitDefinitionManager.start();
        configuredVariantObservingManager.start();
    }

    public void stop(ModuleLifecycleContext moduleLifecycleContext) {
        traitDefinitionManager.stop();
        configuredVariantObservingManager.stop();
    }

    @Override
    String getName() {
        return NAME;
    }
}
