/*
 * Tests the segmentation app module against a fresh repository with only that module installed.
 * Each test starts with three segments, each with one TraitVoter on the String trait: a at the
 * root and s below a, both matching x, and b in folder f, matching y. Tests cover segments
 * registered on module start and on later changes, OR voting over a variant's assigned segments,
 * the select field, the identifier converter and the choose dialog commit. Further tests cover the
 * segments multi-field of the chooseAudience dialog, drop and availability rules in the browser,
 * and the bootstrap and update tasks, including the trait-id and version-workspace cleanup tasks.
 */
package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.converter.IdentifierToSegmentNameConverter;
import info.magnolia.personalization.registry.segment.SegmentRegistry;
import info.magnolia.personalization.segmentation.app.*;
import info.magnolia.personalization.segmentation.app.form.field.SegmentSelectFieldDefinition;
import info.magnolia.personalization.segmentation.app.form.field.SegmentSelectFieldFactory;
import info.magnolia.personalization.segmentation.app.workbench.SegmentDropConstraint;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.registry.RegistrationException;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.app.registry.ConfiguredSubAppDescriptor;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.availability.ConfiguredAvailabilityDefinition;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;
import info.magnolia.ui.dialog.choosedialog.action.ChooseDialogActionDefinition;
import info.magnolia.ui.form.field.definition.ConfiguredFieldDefinition;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnector;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeItemId;
import info.magnolia.ui.workbench.tree.drop.OnlyNodesDropConstraint;
import info.magnolia.voting.voters.AbstractBoolVoter;
import info.magnolia.voting.voters.VoterSet;

import java.lang.reflect.Proxy;
import java.util.*;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.Value;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.server.UserError;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;

public class SegmentationAppTest {

    /**
     * MODULE ends in a slash so the other paths can be appended to it directly.
     */
    private static final String MODULE = "/modules/personalization-segmentation-app/";
    private static final String BROWSER = MODULE + "apps/segmentation/subApps/browser/";
    private static final String SELECT_FACTORY = MODULE + "fieldTypes/segmentSelectField/factoryClass";
    /**
     * Fields of the chooseAudience dialog of the integration module, where the segments
     * multi-field is configured.
     */
    private static final String FIELDS = "/modules/personalization-integration/dialogs/chooseAudience/form/tabs/tabMain/fields/";
    private Session session, config;
    private SegmentRegistry<?> registry;
    /**
     * Segment ids as segment returns them, the segments: prefix plus the node identifier; folder
     * is the id of f in the same form.
     */
    private String a, b, sub, folder;

    /**
     * Test voter: says yes only when the String trait equals value, which the voter node's value
     * property supplies when the segment is turned into a bean.
     */
    public static class TraitVoter extends AbstractBoolVoter<TraitCollector> {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        protected boolean boolVote(TraitCollector traits) {
            // With no String trait, getTrait gives null, and the vote is false.
            return value.equals(traits.getTrait(String.class));
        }
    }

    /**
     * Adds a segment with its name upper-cased as label and one voter child named 0, configured
     * for TraitVoter with value. It returns segments: plus the identifier. Nothing is saved here;
     * setUp saves once after all nodes exist.
     */
    private static String segment(Node parent, String name, String value) throws Exception {
        Node segment = parent.addNode(name, "mgnl:segment");
        segment.setProperty("label", name.toUpperCase());
        Node voter = segment.addNode("voters").addNode("0");
        voter.setProperty("class", TraitVoter.class.getName());
        voter.setProperty("value", value);
        return "segments:" + segment.getIdentifier();
    }

    @Before
    public void setUp() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        MgnlContext.setInstance(new SimpleContext());
        // Only the segmentation app is installed here; tests that need the integration module or
        // all modules install them themselves.
        ModuleManager.install("personalization-segmentation-app");
        session = MgnlContext.getJCRSession("segments");
        // a and s share value x, b has y, and s sits below a; the voting and multi-field tests
        // rely on these values and this nesting.
        a = segment(session.getRootNode(), "a", "x");
        sub = segment(session.getNode("/a"), "s", "x");
        Node f = session.getRootNode().addNode("f", "mgnl:folder");
        b = segment(f, "b", "y");
        folder = "segments:" + f.getIdentifier();
        session.save();
        registry = Components.getComponent(SegmentRegistry.class);
        config = MgnlContext.getJCRSession("config");
    }

    private Object configured(String path, Class<?> type) throws Exception {
        return new Node2BeanProcessor().toBean(config.getNode(path), type);
    }

    /**
     * Starts the module with the given lifecycle phase; the first test expects phase 2 to register
     * nothing and phase 1 to register the segments.
     */
    private void start(int phase) {
        Components.getComponent(SegmentationAppModule.class).start(new ModuleLifecycleContext(phase));
    }

    @Test
    public void moduleStartRegistersSegmentsAndFollowsChanges() throws Exception {
        start(2);
        assertTrue(registry.getSegments().isEmpty());
        start(1);
        assertEquals("A", registry.getSegment(a).getLabel());
        // The voter node is expected to become a TraitVoter instance.
        assertEquals(TraitVoter.class, registry.getSegment(a).getVoters()[0].getClass());

        // Removing a should unregister it together with s, leaving b and the new c.
        session.getNode("/a").remove();
        String c = segment(session.getRootNode(), "c", "z");
        session.save();
        // Registration after a save is not immediate, so the loop polls up to 250 times with 20 ms
        // sleeps, about 5 seconds, until c appears.
        for (int i = 0; i < 250 && !registry.isSegmentRegistered(c); i++) {
            Thread.sleep(20);
        }
        assertFalse(registry.isSegmentRegistered(a));
        assertEquals(2, registry.getSegments().size());
    }

    @Test
    public void assignedSegmentsVoteAsOrSet() throws Exception {
        start(1);
        Variant variant = new Variant();
        // The unknown id is expected to be skipped, so the set holds only the voters of a and b.
        variant.setSegments(new String[] {"segments:unknown", a, b});
        VoterSet<TraitCollector> set = registry.getAssignedSegments(variant);
        assertEquals(2, set.getVoters().length);
        TraitCollector traits = Components.getComponent(TraitCollector.class);
        // With no String trait neither segment matches, giving 0. With trait y, b matches, and the
        // OR set gives 1.
        assertEquals(0, set.vote(traits));
        traits.addTraits(String.class, "y");
        assertEquals(1, set.vote(traits));

        // If no assigned segment is registered, or none is assigned at all, the result is expected
        // to be null rather than an empty set.
        variant.setSegments(new String[] {"segments:unknown"});
        assertNull(registry.getAssignedSegments(variant));
        variant.setSegments(new String[0]);
        assertNull(registry.getAssignedSegments(variant));
        // Looking up an unknown id directly throws instead of returning null.
        assertThrows(RegistrationException.class, () -> registry.getSegment("segments:unknown"));
    }

    @Test
    public void selectFieldOffersRegisteredSegments() {
        start(1);
        SegmentSelectFieldDefinition definition = new SegmentSelectFieldDefinition();
        definition.setName("segment");
        // The factory gets an empty item; the combo box is expected to list all three registered
        // segments, keyed by id and captioned with their labels.
        ComboBox box = (ComboBox) Components.newInstance(SegmentSelectFieldFactory.class, definition, new PropertysetItem()).createField();
        assertEquals(3, box.size());
        assertEquals("B", box.getItemCaption(b));
    }

    @Test
    public void converterTurnsIdentifierIntoPrefixedNameAndBack() throws Exception {
        // The converter class is taken from the configured chooser field, so the test checks what
        // installation configures.
        Class<?> chooserConverter = ((ConfiguredFieldDefinition) configured(MODULE + "apps/segmentation/chooseDialog/field", ConfiguredFieldDefinition.class)).getConverterClass();
        IdentifierToSegmentNameConverter converter = (IdentifierToSegmentNameConverter) Components.newInstance(chooserConverter);
        // Presentation is "Segment: " plus the label, with the folder name and " - " in front for
        // a segment inside a folder. A bare prefix with no identifier gives an empty string.
        assertEquals("Segment: A", converter.convertToPresentation(a, null, null));
        assertEquals("Segment: f - B", converter.convertToPresentation(b, null, null));
        assertEquals(b, converter.convertToModel("Segment: f - B", null, null));
        assertEquals("", converter.convertToPresentation("segments:", null, null));

        converter = Components.newInstance(IdentifierToSegmentNameConverter.class);
        // convertToModel also accepts a node path and the caption form written with the node name
        // b instead of the label B; blank text gives null.
        assertEquals(b, converter.convertToModel("/f/b", null, null));
        assertEquals(b, converter.convertToModel("Segment: f - b", null, null));
        assertNull(converter.convertToModel(" ", null, null));
    }

    /**
     * Item id in the segments workspace, with the segments: prefix dropped to leave the node
     * identifier.
     */
    private static JcrNodeItemId item(String id) {
        return new JcrNodeItemId(id.replace("segments:", ""), "segments");
    }

    @Test
    public void chooseDialogTakesOnlySegments() throws Exception {
        // Callback and close calls are recorded in one list, so a single assertion checks their
        // whole order.
        List<String> calls = new ArrayList<>();
        ChooseDialogCallback callback = new ChooseDialogCallback() {
            public void onItemChosen(String name, Object itemId) {
                calls.add(name + " " + itemId);
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        ChooseDialogActionDefinition commit = (ChooseDialogActionDefinition) configured(MODULE + "apps/segmentation/chooseDialog/actions/commit", null);
        // Expected: the folder records nothing, a commits and closes, the empty selection cancels
        // and closes, and an id with no node throws.
        for (String chosen : new String[] {folder, a, null, "gone"}) {
            // null stands for an empty selection.
            Set<Object> selected = chosen == null ? Set.of() : Set.of(item(chosen));
            // Built through the component provider from the configured implementation class, with
            // a presenter whose only method records close.
            AbstractAction<?> action = (AbstractAction<?>) Components.newInstance(commit.getImplementationClass(),
                    commit, callback, selected, (ChooseDialogPresenter) () -> calls.add("close"));
            if ("gone".equals(chosen)) {
                assertThrows(ActionExecutionException.class, action::execute);
            } else {
                action.execute();
            }
        }
        assertEquals(List.of("commit " + a, "close", "cancel", "close"), calls);
    }

    /**
     * Creates the configured segments field of the chooseAudience dialog for item; the UiContext
     * proxy answers null to every call.
     */
    private SegmentationMultiField segmentsField(Item item) throws Exception {
        FieldDefinition definition = (FieldDefinition) configured(FIELDS + "segments", null);
        Object ui = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {UiContext.class}, (p, m, args) -> null);
        return (SegmentationMultiField) Components.getComponent(FieldFactoryFactory.class).createFieldFactory(definition, item, ui).createField();
    }

    @Test
    public void segmentsChosenForAVariantAreShownAndSavedAsMultiValuedProperty() throws Exception {
        // The field shows the assigned segment as its first value. Setting a and b writes both
        // back in order as a multi-valued property once applyChanges runs and the session is
        // saved.
        Node variant = MgnlContext.getJCRSession("website").getRootNode().addNode("variant", "mgnl:page");
        variant.setProperty("mgnl:assignedSegments", new String[] {a});
        JcrNodeAdapter item = new JcrNodeAdapter(variant);
        Property<PropertysetItem> value = segmentsField(item).getPropertyDataSource();
        assertEquals(a, value.getValue().getItemProperty(0).getValue());
        value.setValue(values(a, b));
        item.applyChanges().getSession().save();
        Value[] saved = variant.getProperty("mgnl:assignedSegments").getValues();
        assertEquals(List.of(a, b), List.of(saved[0].getString(), saved[1].getString()));
        assertEquals(2, saved.length);
    }

    @Test
    public void multiFieldRejectsSameOrNestedSegments() throws Exception {
        SegmentationMultiField field = segmentsField(new PropertysetItem());
        Property<PropertysetItem> value = field.getPropertyDataSource();

        // Two unrelated segments are valid, and the intro label states the OR rule; with only one
        // segment the label value is expected to be null.
        value.setValue(values(a, b));
        assertTrue(field.isValid());
        Label intro = (Label) ((HasComponents) field.iterator().next()).iterator().next();
        assertEquals("Segments", intro.getCaption());
        assertEquals("Shown to visitors of any of these segments.", intro.getValue());
        value.setValue(values(a));
        assertNull(intro.getValue());

        // s lies below a, so choosing both is invalid in any order, and a repeated b is invalid
        // too; only empty entries are expected to pass as valid.
        value.setValue(values(b, a, sub));
        assertFalse(field.isValid());
        String message = "Choose each segment once, and no segment together with one below it.";
        // The error is compared through the formatted HTML of a UserError that carries the
        // expected message.
        assertEquals(new UserError(message).getFormattedHtmlMessage(), field.getErrorMessage().getFormattedHtmlMessage());
        value.setValue(values(b, b));
        assertFalse(field.isValid());
        value.setValue(values(null, null));
        assertTrue(field.isValid());
    }

    /**
     * Properties are keyed 0, 1 and so on in argument order and typed String, so null entries
     * still have a type.
     */
    private static PropertysetItem values(String... ids) {
        PropertysetItem values = new PropertysetItem();
        for (int i = 0; i < ids.length; i++) {
            values.addItemProperty(i, new ObjectProperty<>(ids[i], String.class));
        }
        return values;
    }

    @Test
    public void browserRefusesDropsOntoSegmentsAndAddsSegmentsToFoldersOnly() throws Exception {
        ConfiguredSubAppDescriptor browser = (ConfiguredSubAppDescriptor) configured(BROWSER, ConfiguredSubAppDescriptor.class);
        assertEquals("segments", browser.getContentConnector().getWorkspace());
        SegmentDropConstraint constraint = (SegmentDropConstraint) Components.newInstance(browser.getWorkbench().getDropConstraintClass(), new JcrContentConnector(browser.getContentConnector()));
        // Dropping onto a segment is refused, dropping a segment into a folder is allowed, and
        // dropping a folder into itself is refused.
        assertFalse(constraint.allowedAsChild(item(b), item(a)));
        assertTrue(constraint.allowedAsChild(item(a), item(folder)));
        assertFalse(constraint.allowedAsChild(item(folder), item(folder)));
        // addSegment is available on a folder but not on a segment.
        ConfiguredAvailabilityDefinition addSegment = ((ConfiguredActionDefinition) configured(BROWSER + "actions/addSegment", ConfiguredActionDefinition.class)).getAvailability();
        assertTrue(Components.getComponent(AvailabilityChecker.class).isAvailable(addSegment, item(folder)));
        assertFalse(Components.getComponent(AvailabilityChecker.class).isAvailable(addSegment, item(a)));
    }

    /**
     * Walks path from the root and adds each missing level as mgnl:contentNode; nothing is saved.
     */
    private static Node node(Session session, String path) throws Exception {
        Node node = session.getRootNode();
        for (String name : path.substring(1).split("/")) {
            node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "mgnl:contentNode");
        }
        return node;
    }

    @Test
    public void installBootstrapsFieldTypesAndOrdersSegmentsField() throws Exception {
        // fieldTypes is removed before installAll, so the assertion shows that installation
        // bootstraps it again.
        config.getNode(MODULE + "fieldTypes").remove();
        config.save();
        ModuleManager.installAll();
        assertEquals(SegmentSelectFieldFactory.class.getName(), config.getProperty(SELECT_FACTORY).getString());
        List<String> order = new ArrayList<>();
        for (Node field : NodeUtil.getNodes(config.getNode(FIELDS))) {
            order.add(field.getName());
        }
        // segments is expected between variantTitle and mgnl-ruleSet.
        assertEquals(List.of("variantTitle", "segments", "mgnl-ruleSet"), order);
    }

    @Test
    public void updateRunsEveryDelta() throws Exception {
        ModuleManager.install("personalization-integration");
        // Each of the following steps sets up a state that the update from 1.0 is expected to
        // change, and the assertions after the update check them one by one.
        config.getNode(MODULE + "fieldTypes/segmentSelectField").remove();
        node(config, BROWSER + "actions/deactivate");
        node(config, BROWSER + "actions/activate/params/itemTypes");
        node(config, BROWSER + "actions/activateRecursive/params/itemTypes/keep");
        node(config, BROWSER + "actionbar/sections/segment/groups/activationActions/items/activateRecursive");
        node(config, BROWSER + "actions/addSegment/availability/nodeTypes").setProperty("segment", "mgnl:segment");
        node(config, BROWSER + "workbench").setProperty("dropConstraintClass", OnlyNodesDropConstraint.class.getName());
        node(config, MODULE + "apps/segmentation/chooseDialog/field").setProperty("path", "/");
        node(config, MODULE + "fieldTypes/segmentationMultiField").setProperty("fieldClass", "x");
        // A configured country trait lets CountryVoter map to traitId country, while OtherVoter
        // finds no trait named other.
        node(config, "/modules/personalization-traits/traits/country");
        config.save();
        Session website = MgnlContext.getJCRSession("website");
        Node page = website.getRootNode().addNode("p", "mgnl:page");
        page.addMixin("mgnl:variant");
        // An id without the segments: prefix is expected to gain it, and a prefixed one stays as
        // it is.
        page.setProperty("mgnl:assignedSegments", new String[] {"old", "segments:new"});
        website.save();
        Session versions = MgnlContext.getJCRSession("mgnlVersion");
        // A plain node in the version workspace must survive, while the mgnl:segment node there is
        // expected to be removed.
        node(versions, "/keep/copy");
        versions.getRootNode().addNode("improper", "mgnl:segment");
        versions.save();
        Node voters = session.getRootNode().addNode("s", "mgnl:segment").addNode("voters");
        // Voter 0 should get country, voter 1 nothing, and voter 2 keeps its own traitId.
        voters.addNode("0").setProperty("class", "a.b.CountryVoter");
        voters.addNode("1").setProperty("class", "a.b.OtherVoter");
        voters.addNode("2").setProperty("class", "a.b.CountryVoter");
        voters.getNode("2").setProperty("traitId", "own");
        session.save();

        ModuleManager.update("personalization-segmentation-app", "1.0");

        assertTrue(config.nodeExists(BROWSER + "actions/deactivate/availability/rules/isPublished"));
        assertEquals(SegmentSelectFieldFactory.class.getName(), config.getProperty(SELECT_FACTORY).getString());
        assertEquals("segments:old", page.getProperty("mgnl:assignedSegments").getValues()[0].getString());
        assertEquals("segments:new", page.getProperty("mgnl:assignedSegments").getValues()[1].getString());
        // activate is expected to lose its params, while activateRecursive keeps params holding
        // the keep child.
        assertFalse(config.nodeExists(BROWSER + "actions/activate/params"));
        assertTrue(config.nodeExists(BROWSER + "actions/activateRecursive/params/itemTypes/keep"));
        assertFalse(versions.nodeExists("/improper"));
        assertTrue(versions.nodeExists("/keep/copy"));
        assertEquals("country", voters.getProperty("0/traitId").getString());
        assertFalse(voters.hasProperty("1/traitId"));
        assertEquals("own", voters.getProperty("2/traitId").getString());
        // The activateRecursive item is expected to leave the action bar, and the nodeTypes entry
        // to leave the addSegment availability.
        assertFalse(config.nodeExists(BROWSER + "actionbar/sections/segment/groups/activationActions/items/activateRecursive"));
        assertFalse(config.propertyExists(BROWSER + "actions/addSegment/availability/nodeTypes/segment"));
        // OnlyNodesDropConstraint is expected to be replaced by SegmentDropConstraint, and the
        // chooser's path and the multi-field's fieldClass to be removed.
        assertEquals(SegmentDropConstraint.class.getName(), config.getProperty(BROWSER + "workbench/dropConstraintClass").getString());
        assertFalse(config.propertyExists(MODULE + "apps/segmentation/chooseDialog/field/path"));
        assertFalse(config.propertyExists(MODULE + "fieldTypes/segmentationMultiField/fieldClass"));
    }
}
