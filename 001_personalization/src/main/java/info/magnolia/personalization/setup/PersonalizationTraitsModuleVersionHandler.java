/*
 * Declares the upgrade steps of the personalization-traits module as version deltas, each a list
 * of tasks, plus extra tasks for a fresh install. The install tasks put the trait filters in order
 * and bootstrap a cookies form processor. Many tasks are wrapped in delegate tasks, so they run
 * only if a given node, property, property value or module is present. Some deltas use the custom
 * country-code and visitor-migration tasks from this package, and an inner task class renames a
 * country option node together with its value.
 */
package info.magnolia.personalization.setup;

import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.ArrayDelegateTask;
import info.magnolia.module.delta.BootstrapConditionally;
import info.magnolia.module.delta.BootstrapSingleModuleResource;
import info.magnolia.module.delta.BootstrapSingleResource;
import info.magnolia.module.delta.CheckAndModifyPropertyValueTask;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.FilterOrderingTask;
import info.magnolia.module.delta.IsModuleInstalledOrRegistered;
import info.magnolia.module.delta.NodeExistsDelegateTask;
import info.magnolia.module.delta.PartialBootstrapTask;
import info.magnolia.module.delta.PropertyExistsDelegateTask;
import info.magnolia.module.delta.PropertyValueDelegateTask;
import info.magnolia.module.delta.RemoveNodeWoChildren;
import info.magnolia.module.delta.RemoveNodesTask;
import info.magnolia.module.delta.RemovePropertyTask;
import info.magnolia.module.delta.RenameNodeTask;
import info.magnolia.module.delta.SetPropertyTask;
import info.magnolia.module.delta.Task;
import info.magnolia.personalization.setup.for1_6.MigrateVisitorCookiesTask;
import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VersionHandler for the personalization-traits module.
 */
public class PersonalizationTraitsModuleVersionHandler extends DefaultModuleVersionHandler {

    /**
     * Filter names that FilterOrderingTask places relative to one another in the filter chain.
     */
    protected static final String FILTER_CONTENT_TYPE = "contentType";
    protected static final String FILTER_COUNTRY = "country";
    protected static final String FILTER_VISITOR = "visitor";
    protected static final String FILTER_DATE = "date";
    protected static final String FILTER_COOKIES = "cookiesDetector";

    /**
     * The country code being replaced, uk, and its replacement, gb; the 1.2.3 delta changes one
     * into the other in configuration and content.
     */
    protected static final String UK = "uk";
    protected static final String GB = "gb";
    /**
     * Configuration node whose children are the country trait's value options, one child per
     * country code.
     */
    protected static final String COUNTRY_TRAIT_VALUE_FIELD_OPTIONS = "/modules/personalization-traits/traits/country/valueField/options";
    /**
     * Configuration node whose children are the country trait's rule options, one child per
     * country code.
     */
    protected static final String COUNTRY_TRAIT_RULE_FIELD_OPTIONS = "/modules/personalization-traits/traits/country/ruleField/options";
    /**
     * Used only as an existence check, so the processor is bootstrapped only where that
     * registration form component is configured.
     */
    protected static final String REGISTRATION_FORM_PROCESSORS_PATH = "/modules/standard-templating-kit/templates/components/pur/stkPURRegistrationForm/formProcessors/";

    /**
     * Install-time task that bootstraps the cookiesProcessor only if the form processors node
     * exists; otherwise it does nothing.
     */
    private final Task bootstrapCookiesProcessor = new NodeExistsDelegateTask("Bootstrap cookies processor if 'stkPURRegistrationForm' component exists.", REGISTRATION_FORM_PROCESSORS_PATH,
            new BootstrapSingleResource(
                    "",
                    "",
                    "/info/magnolia/stk/config.modules.standard-templating-kit.templates.components.pur.stkPURRegistrationForm.formProcessors.cookiesProcessor.xml")
    );

    /**
     * Registers one delta per version in ascending order; each delta describes the changes needed
     * when updating past that version.
     */
    public PersonalizationTraitsModuleVersionHandler() {

        // add cookies support
        register(DeltaBuilder.update("1.2.1", "")
                .addTask(new ArrayDelegateTask("Set up cookies trait",
                        new Task[]{
                                new BootstrapConditionally("", "", "/mgnl-bootstrap/personalization-traits/config.server.filters.cookiesDetector.xml"),
                                new FilterOrderingTask(FILTER_COOKIES, new String[]{FILTER_CONTENT_TYPE}), // Place the cookies filter after the Content Type Filter
                                new BootstrapConditionally("Bootstrap cookies trait", "Bootstrap cookies trait configuration if doesn't exist",
                                        "/mgnl-bootstrap/personalization-traits/config.modules.personalization-traits.traits.cookies.xml")
                        })));

        // The whole group runs only if the visitor filter has a bypasses node. It removes the dam
        // and dotResources bypasses, then the bypasses node itself.
        register(DeltaBuilder.update("1.2.2", "")
                .addTask(new NodeExistsDelegateTask("Remove obsolete bypasses of visitor filter", "/server/filters/visitor/bypasses",
                                new ArrayDelegateTask("",
                                        new Task[]{
                                                new RemoveNodesTask("", "config", Arrays.asList("/server/filters/visitor/bypasses/dam"), false),
                                                new RemoveNodesTask("", "config", Arrays.asList("/server/filters/visitor/bypasses/dotResources"), false),
                                                new RemoveNodeWoChildren("", "/server/filters/visitor/bypasses")
                                        })
                        )
                ));

        // Order matters in this delta. The option's value is changed and its node renamed from uk
        // to gb first, then the label is checked at the new gb path, which exists only after the
        // rename. After that come the rule options, the website rules, and the segments and
        // personas content, and the last two run only if their apps are installed.
        register(DeltaBuilder.update("1.2.3", "")
                .addTask(new UpdateCountryTraitValueTask(COUNTRY_TRAIT_VALUE_FIELD_OPTIONS, UK, GB))
                .addTask(new PropertyExistsDelegateTask("Check label property of renamed value field and adjust it if necessary",
                        COUNTRY_TRAIT_VALUE_FIELD_OPTIONS + "/" + GB, "label",
                        new CheckAndModifyPropertyValueTask(COUNTRY_TRAIT_VALUE_FIELD_OPTIONS + "/" + GB, "label", "country.valueField.options." + UK, "country.valueField.options." + GB)
                ))
                .addTask(new UpdateCountryTraitValueTask(COUNTRY_TRAIT_RULE_FIELD_OPTIONS, UK, GB))
                .addTask(new UpdateCountryCodeRuleTask("website", "mgnl:contentNode", "/", UK, GB))
                .addTask(new IsModuleInstalledOrRegistered("Update references to 'uk' country trait in segments workspace when personalization-segmentation-app is installed",
                        "personalization-segmentation-app", new UpdateCountryCodeRuleTask("segments", "mgnl:contentNode", "/", UK, GB)))
                .addTask(new IsModuleInstalledOrRegistered("Update references to 'uk' country trait in personas workspace when personalization-personas-app is installed",
                        "personalization-personas-app", new UpdateCountryCodeValueTask("personas", "mgnl:persona", "/", UK, GB)))
        );

        // remove obsolete node property from traitType nodes dateTraitField
        register(DeltaBuilder.update("1.4.1", "")
                        .addTask(new RemovePropertyTask("Remove legacy 'fieldClass' property", "/modules/personalization-traits/fieldTypes/dateTraitField", "fieldClass"))
        );

        // The reconfiguration is gated twice: the ruleField node must exist, and a
        // PropertyValueDelegateTask must pass a check of its class property against
        // CompositeFieldDefinition. Inside, the trait configuration is bootstrapped first, and
        // then the voters and personas are migrated to single visitor status values.
        register(DeltaBuilder.update("1.4.3", "")
                        // reconfigure visitor trait and migrate voter properties of the trait
                        .addTask(new NodeExistsDelegateTask("Reconfigure visitor trait and migrate voter properties of the trait", "/modules/personalization-traits/traits/visitor/ruleField",
                                new PropertyValueDelegateTask("Reconfigure visitor trait and migrate voter properties of the trait", "/modules/personalization-traits/traits/visitor/ruleField",
                                        "class", CompositeFieldDefinition.class.getName(), false,
                                        new ArrayDelegateTask("Reconfigure visitor trait and migrate voter properties of the trait", "Reconfigure visitor trait and migrate properties of Visitor trait voter",
                                                new Task[]{
                                                        new BootstrapSingleModuleResource("Reconfigure visitor trait", "Reconfigure visitor trait.", "config.modules.personalization-traits.traits.visitor.xml"),
                                                        new MigrateTraitsVisitorVotersPropertiesTask("/", "website", "mgnl:variant", "mgnl:ruleSet/voters"),
                                                        new IsModuleInstalledOrRegistered("", "personalization-segmentation-app", new MigrateTraitsVisitorVotersPropertiesTask("/", "segments", "mgnl:segment", "voters")),
                                                        new IsModuleInstalledOrRegistered("", "personalization-personas-app", new MigratePersonasVisitorPropertiesTask())
                                                })
                                )))
                        .addTask(new NodeExistsDelegateTask("Configure 'new' visitorCookie", "/server/filters/visitor",
                                        new NodeExistsDelegateTask("Configure 'new' visitorCookie", "/server/filters/visitor/visitorCookies/new", null,
                                                new PartialBootstrapTask("", "/mgnl-bootstrap/personalization-traits-deprecated/config.server.filters.visitor.xml", "/visitor/visitorCookies/new"))
                                )
                        ));

        // The "$" is the binary name of the nested SessionScopedTraitStorage class, the form that
        // class-name properties expect.
        register(DeltaBuilder.update("1.4.6", "")
                .addTask(new SetPropertyTask("config",
                        "/modules/personalization-traits/traits/country",
                        "traitStorageClass",
                        "info.magnolia.personalization.trait.storage.StorageAwareTraitCollector$SessionScopedTraitStorage"))
        );

        register(DeltaBuilder.update("1.6", "")
                .addTask(new MigrateVisitorCookiesTask()));
    }

    /**
     * Install-time filter order: date after contentType, country after date and visitor after
     * country, which gives the chain contentType, date, country, visitor. The cookies filter is
     * also placed after contentType.
     */
    @Override
    protected List<Task> getExtraInstallTasks(InstallContext installContext) {
        List<Task> installTasks = new ArrayList<>();
        installTasks.add(new FilterOrderingTask(FILTER_DATE, new String[]{FILTER_CONTENT_TYPE})); // Place the date filter after the Content Type filter
        installTasks.add(new FilterOrderingTask(FILTER_COUNTRY, new String[]{FILTER_DATE}));
        installTasks.add(new FilterOrderingTask(FILTER_VISITOR, new String[]{FILTER_COUNTRY}));
        installTasks.add(new FilterOrderingTask(FILTER_COOKIES, new String[]{FILTER_CONTENT_TYPE})); // Place the cookies filter after the Content Type Filter
        installTasks.add(bootstrapCookiesProcessor);
        return installTasks;
    }

    /**
     * For a field options path that exists, changes the old option child's value from the old code
     * to the new one, then renames the child to the new code. For example, options/uk with value
     * "uk" becomes options/gb with value "gb". The value is changed first because the old path no
     * longer exists after the rename.
     */
    private class UpdateCountryTraitValueTask extends NodeExistsDelegateTask {
        public UpdateCountryTraitValueTask(String fieldPath, String oldCountryCode, String newCountryCode) {
            super(String.format("Update trait country code field '%s' and value from '%s' to '%s'.", fieldPath, oldCountryCode, newCountryCode),
                    fieldPath,
                    new ArrayDelegateTask("",
                                         new Task[]{new CheckAndModifyPropertyValueTask(fieldPath + "/" + oldCountryCode, "value", oldCountryCode, newCountryCode),
                                                    new RenameNodeTask("", "config", fieldPath, oldCountryCode, newCountryCode, true)}));
        }
    }
}
