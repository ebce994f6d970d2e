/*
 * Base class for the preview tests. Before each test it resets the repository and the component
 * provider, makes the shared SimpleContext the current context and installs all modules. It then
 * sets exactly two trait definitions: country and date. Subclasses reach workspaces through
 * session and set attributes on context, which is the current context that the code under test
 * reads. Both traits use the session-scoped trait storage and a select field with the single
 * option ch. Country converts with Upper and is the only default preview trait.
 */
package info.magnolia.personalization.preview;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.preview.parameter.DateParameterConverter;
import info.magnolia.personalization.preview.parameter.PreviewParameterConverter;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.storage.StorageAwareTraitCollector;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.form.field.definition.SelectFieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldOptionDefinition;

import java.util.Arrays;
import java.util.Date;

import javax.jcr.Session;

import org.junit.Before;

/** Fresh repository and context, installed modules, traits country (a default preview trait) and date. */
public abstract class PreviewTestCase {

    /**
     * One instance per test object. setUpRepository installs it as the current Magnolia context,
     * so attributes a test sets on it are the ones MgnlContext sees.
     */
    protected SimpleContext context = new SimpleContext();

    @Before
    public void setUpRepository() throws Exception {
        // Reset before modules are installed, so each test installs into a fresh repository and
        // does not inherit content or components left by an earlier test.
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(context);
        ModuleManager.installAll();
        // Set after installAll, so these two definitions are the last ones written to the
        // registry, whatever traits the installed modules configure.
        Components.getComponent(TraitDefinitionRegistry.class).setTraitDefinitions(Arrays.asList(
                trait("country", String.class, Upper.class, true), trait("date", Date.class, DateParameterConverter.class, false)));
    }

    protected Session session(String workspace) throws Exception {
        return MgnlContext.getJCRSession(workspace);
    }

    /**
     * Builds one definition from the given class, converter and default-preview flag. Every trait
     * built here stores in SessionScopedTraitStorage and gets a select field labelled with its
     * name plus " label" and the single option ch. For example, country yields the caption
     * "country label" that PagePreviewSubAppTest checks.
     */
    private static TraitDefinition trait(String name, Class<?> traitClass, Class<? extends PreviewParameterConverter> converter, boolean preview) {
        TraitDefinition definition = new TraitDefinition();
        definition.setName(name);
        definition.setTraitClass(traitClass);
        definition.setConverterClass(converter);
        definition.setDefaultPreviewTrait(preview);
        definition.setTraitStorageClass(StorageAwareTraitCollector.SessionScopedTraitStorage.class);
        SelectFieldDefinition field = new SelectFieldDefinition();
        field.setLabel(name + " label");
        SelectFieldOptionDefinition option = new SelectFieldOptionDefinition();
        option.setValue("ch");
        field.getOptions().add(option);
        definition.setValueField(field);
        return definition;
    }

    /** Parameters are lower case, traits upper case. */
    public static class Upper implements PreviewParameterConverter<Object> {
        @Override
        public Object fromString(String value) {
            // Parameter ch becomes trait CH, and toString turns it back into ch. The round trip
            // only restores strings that were all lower case to begin with.
            return value.toUpperCase();
        }

        @Override
        public String toString(Object trait) {
            return trait.toString().toLowerCase();
        }
    }
}
