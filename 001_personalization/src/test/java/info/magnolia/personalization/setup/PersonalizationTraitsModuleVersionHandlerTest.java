/*
 * Checks the personalization-traits version handler. A fresh install places the detector filters
 * and bootstraps trait definitions, and each update delta rewrites content in the config, website,
 * segments and personas workspaces. Tests build their starting content with node, run one
 * version's tasks through update, and then inspect properties and child order. Update tests call
 * update in ascending version order on one repository, so each step works on what the earlier ones
 * left.
 */
package info.magnolia.personalization.setup;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.module.InstallContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.Task;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.geoip.CountryParameterConverter;
import info.magnolia.personalization.geoip.CountryVoter;
import info.magnolia.personalization.registry.ConfiguredTraitDefinitionManager;
import info.magnolia.personalization.registry.TraitDefinition;
import info.magnolia.personalization.registry.TraitDefinitionRegistry;
import info.magnolia.personalization.trait.storage.StorageAwareTraitCollector;
import info.magnolia.personalization.visitor.VisitorVoter;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.form.field.definition.CompositeFieldDefinition;
import info.magnolia.ui.form.field.definition.SelectFieldDefinition;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Before;
import org.junit.Test;

public class PersonalizationTraitsModuleVersionHandlerTest {

    private static final String FORM = "/modules/standard-templating-kit/templates/components/pur/stkPURRegistrationForm/formProcessors";
    private static final String TRAITS = "/modules/personalization-traits/traits/";
    private static final String COOKIES = "/server/filters/visitor/visitorCookies/";
    private static final String VOTERS = "/home/mgnl:ruleSet/voters/";
    private Session config;

    @Before
    public void setUp() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(null);
        ModuleManager.install("personalization-integration");
        // Registers the segment and persona node types, each extending mgnl:content, so that node
        // can create mgnl:persona nodes in the personas workspace.
        RepositoryManager.registerNodeTypes(new ByteArrayInputStream("<mgnl='urn:host-stand-in:mgnl'>[mgnl:segment] > mgnl:content [mgnl:persona] > mgnl:content".getBytes()));
        config = MgnlContext.getJCRSession("config");
    }

    /**
     * Walks the path from the workspace root, reusing existing nodes and adding missing ones as
     * mgnl:content; the given type applies only to a newly added last node. Properties come as
     * name, value pairs stored as strings, so true becomes "true", and an odd count throws. The
     * session is saved before returning.
     */
    private static Node node(String workspace, String path, String type, Object... properties) throws Exception {
        Node node = MgnlContext.getJCRSession(workspace).getRootNode();
        String[] names = path.substring(1).split("/");
        for (int i = 0; i < names.length; i++) {
            node = node.hasNode(names[i]) ? node.getNode(names[i]) : node.addNode(names[i], i == names.length - 1 ? type : "mgnl:content");
        }
        for (int i = 0; i < properties.length; i += 2) {
            node.setProperty((String) properties[i], String.valueOf(properties[i + 1]));
        }
        node.getSession().save();
        return node;
    }

    private List<String> children(String path) throws Exception {
        List<String> names = new ArrayList<>();
        // Names come in the node's child order, which the filter-order asserts depend on.
        for (javax.jcr.NodeIterator it = config.getNode(path).getNodes(); it.hasNext(); ) {
            names.add(it.nextNode().getName());
        }
        return names;
    }

    private String value(String workspace, String path) throws Exception {
        Session session = MgnlContext.getJCRSession(workspace);
        // Returning null for a missing property lets tests assert that an update removed it.
        return session.propertyExists(path) ? session.getProperty(path).getString() : null;
    }

    private InstallContext update(String version) throws Exception {
        InstallContext ctx = new InstallContext(ModuleManager.getModule("personalization-traits"));
        // Asks for every delta from 1.0 but runs only the one whose version string equals the
        // argument exactly; a string that matches no delta runs nothing. Saving after each task
        // lets the next task read what the previous one wrote, and the returned context carries
        // the messages for the checks.
        for (Delta delta : new PersonalizationTraitsModuleVersionHandler().getDeltas(ctx, "1.0")) {
            if (delta.getVersion().equals(version)) {
                for (Task task : delta.getTasks()) {
                    task.execute(ctx);
                    ctx.save();
                }
            }
        }
        return ctx;
    }

    @Test
    public void installOrdersFiltersAndBootstrapsTraits() throws Exception {
        for (String filter : List.of("contentType", "visitor", "rendering")) {
            node("config", "/server/filters/" + filter, "mgnl:content");
        }
        node("config", FORM, "mgnl:contentNode");
        ModuleManager.install("personalization-traits");

        // contentType and rendering keep their places, cookiesDetector, date and country are added
        // after them, and the existing visitor filter ends up last, behind the detectors.
        assertEquals(List.of("contentType", "rendering", "cookiesDetector", "date", "country", "visitor"), children("/server/filters"));
        // Because the registration form node exists, the install adds a cookiesProcessor to it.
        assertTrue(config.nodeExists(FORM + "/cookiesProcessor"));
        assertTrue(config.nodeExists(TRAITS + "date/ruleField"));
        Components.getComponent(ConfiguredTraitDefinitionManager.class).start();
        TraitDefinitionRegistry registry = Components.getComponent(TraitDefinitionRegistry.class);
        TraitDefinition country = registry.getTraitDefinition("country");
        assertEquals(CountryParameterConverter.class, country.getConverterClass());
        assertEquals(StorageAwareTraitCollector.SessionScopedTraitStorage.class, country.getTraitStorageClass());
    }

    @Test
    public void installWithoutFormOrVisitor() throws Exception {
        // With neither the form nor a visitor filter, the install creates no
        // standard-templating-kit config and only adds the three detector filters.
        ModuleManager.install("personalization-traits");
        assertFalse(config.nodeExists("/modules/standard-templating-kit"));
        assertEquals(List.of("cookiesDetector", "date", "country"), children("/server/filters"));
    }

    @Test
    public void updatesFrom1_2() throws Exception {
        node("config", "/server/filters/contentType", "mgnl:content");
        node("config", "/server/filters/rendering", "mgnl:content");
        // 1.2.1 appends cookiesDetector after the existing filters and bootstraps the cookies
        // trait's valueField.
        update("1.2.1");
        assertEquals(List.of("contentType", "rendering", "cookiesDetector"), children("/server/filters"));
        assertTrue(config.nodeExists(TRAITS + "cookies/valueField"));

        node("config", "/server/filters/visitor/bypasses/dam", "mgnl:contentNode");
        node("config", "/server/filters/visitor/bypasses/dotResources", "mgnl:contentNode");
        update("1.2.2");
        assertFalse(config.nodeExists("/server/filters/visitor/bypasses"));

        for (String field : List.of("valueField", "ruleField")) {
            // Builds the old "uk" option in both country fields; 1.2.3 renames it to gb and
            // rewrites its value and label.
            node("config", TRAITS + "country/" + field + "/options/uk", "mgnl:contentNode", "value", "uk", "label", "country.valueField.options.uk");
        }
        node("config", "/modules/personalization-segmentation-app", "mgnl:content");
        node("website", VOTERS + "c", "mgnl:contentNode", "class", CountryVoter.class.getName(), "value", "uk");
        node("website", VOTERS + "v", "mgnl:contentNode", "class", VisitorVoter.class.getName(), "value", "uk");
        node("segments", "/europe/voters/c", "mgnl:contentNode", "class", CountryVoter.class.getName(), "value", "uk");
        node("personas", "/anna", "mgnl:persona", "country", "uk");
        // Only CountryVoter nodes, in website and in segments, change from "uk" to "gb"; the
        // VisitorVoter with the same value and the persona's country stay "uk".
        update("1.2.3");
        assertEquals("gb", value("config", TRAITS + "country/valueField/options/gb/value"));
        assertEquals("country.valueField.options.gb", value("config", TRAITS + "country/valueField/options/gb/label"));
        assertEquals("gb", value("website", VOTERS + "c/value"));
        assertEquals("uk", value("website", VOTERS + "v/value"));
        assertEquals("gb", value("segments", "/europe/voters/c/value"));
        assertEquals("uk", value("personas", "/anna/country"));
    }

    @Test
    public void updatesFrom1_4() throws Exception {
        node("config", "/modules/personalization-traits/fieldTypes/dateTraitField", "mgnl:contentNode", "fieldClass", "x");
        update("1.4.1");
        assertNull(value("config", "/modules/personalization-traits/fieldTypes/dateTraitField/fieldClass"));

        node("config", TRAITS + "visitor/ruleField", "mgnl:contentNode", "class", CompositeFieldDefinition.class.getName());
        node("config", "/modules/personalization-personas-app", "mgnl:content");
        node("config", COOKIES + "registered", "mgnl:contentNode");
        node("website", "/home", "mgnl:page", "mgnl:variantTitle", "A").addMixin("mgnl:variant");
        // In 1.4.3, voter a (loggedIn and new both true) becomes ruleField LOGGED_IN and voter b
        // (new false) becomes RETURNING. loggedIn outranks new, and the old flag properties are
        // removed. The info message names the page with its variant title, as '/home(A)'.
        node("website", VOTERS + "a", "mgnl:contentNode", "class", VisitorVoter.class.getName(), "loggedIn", true, "new", true);
        node("website", VOTERS + "b", "mgnl:contentNode", "class", VisitorVoter.class.getName(), "new", false);
        // In 1.4.3 the persona's multi-value visitor property ["new", "logged_in"] becomes the
        // single value LOGGED_IN, and a "new" cookie named mgnlVisitorNew is added next to
        // "registered".
        node("personas", "/anna", "mgnl:persona").setProperty("visitor", new String[]{"new", "logged_in"});
        InstallContext ctx = update("1.4.3");
        assertEquals(SelectFieldDefinition.class.getName(), value("config", TRAITS + "visitor/ruleField/class"));
        assertEquals("LOGGED_IN", value("website", VOTERS + "a/ruleField"));
        assertEquals("RETURNING", value("website", VOTERS + "b/ruleField"));
        assertNull(value("website", VOTERS + "a/new"));
        assertTrue(ctx.getMessages().contains("INFO '/home(A)' 'new = false' -> 'RETURNING'"));
        assertEquals("LOGGED_IN", value("personas", "/anna/visitor"));
        assertEquals("mgnlVisitorNew", value("config", COOKIES + "new/name"));

        node("config", TRAITS + "country", "mgnl:content");
        // 1.4.6 sets the country trait's storage class to the session-scoped storage.
        update("1.4.6");
        assertEquals(StorageAwareTraitCollector.SessionScopedTraitStorage.class.getName(), value("config", TRAITS + "country/traitStorageClass"));

        // Because LOGGED_IN already exists, 1.6 renames new to NEW and registered to RETURNING but
        // leaves loggedIn with one warning, the only message in this fresh context. Sorting the
        // names makes the assert ignore child order after the moves.
        node("config", COOKIES + "LOGGED_IN", "mgnl:contentNode");
        node("config", COOKIES + "loggedIn", "mgnl:contentNode");
        ctx = update("1.6");
        assertEquals(List.of("LOGGED_IN", "NEW", "RETURNING", "loggedIn"), children(COOKIES).stream().sorted().toList());
        assertEquals(1, ctx.getMessages().size());
    }
}
