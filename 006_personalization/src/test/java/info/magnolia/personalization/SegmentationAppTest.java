package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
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
import info.magnolia.ui.api.action.ActionExecutionException;
import info.magnolia.ui.api.app.ChooseDialogCallback;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.dialog.choosedialog.ChooseDialogPresenter;
import info.magnolia.ui.dialog.choosedialog.action.ChooseDialogActionDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeItemId;
import info.magnolia.ui.workbench.tree.drop.OnlyNodesDropConstraint;
import info.magnolia.voting.voters.AbstractBoolVoter;
import info.magnolia.voting.voters.VoterSet;

import java.lang.reflect.Proxy;
import java.util.*;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.server.UserError;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.PropertysetItem;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;

public class SegmentationAppTest {

    private static final String MODULE = "/modules/personalization-segmentation-app/";
    private static final String BROWSER = MODULE + "apps/segmentation/subApps/browser/";
    private static final String SELECT_FACTORY = MODULE + "fieldTypes/segmentSelectField/factoryClass";
    private Session session, config;
    private SegmentRegistry<?> registry;
    private String a, b, sub, folder;

    public static class TraitVoter extends AbstractBoolVoter<TraitCollector> {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        protected boolean boolVote(TraitCollector traits) {
            return value.equals(traits.getTrait(String.class));
        }
    }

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
        ModuleManager.install("personalization-segmentation-app");
        session = MgnlContext.getJCRSession("segments");
        a = segment(session.getRootNode(), "a", "x");
        sub = segment(session.getNode("/a"), "s", "x");
        Node f = session.getRootNode().addNode("f", "mgnl:folder");
        b = segment(f, "b", "y");
        folder = "segments:" + f.getIdentifier();
        session.save();
        registry = Components.getComponent(SegmentRegistry.class);
        config = MgnlContext.getJCRSession("config");
    }

    private void start(int phase) {
        Components.getComponent(SegmentationAppModule.class).start(new ModuleLifecycleContext(phase));
    }

    @Test
    public void moduleStartRegistersSegmentsAndFollowsChanges() throws Exception {
        start(2);
        assertTrue(registry.getSegments().isEmpty());
        start(1);
        assertEquals("A", registry.getSegment(a).getLabel());
        assertEquals(TraitVoter.class, registry.getSegment(a).getVoters()[0].getClass());

        session.getNode("/a").remove();
        String c = segment(session.getRootNode(), "c", "z");
        session.save();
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
        variant.setSegments(new String[] {"segments:unknown", a, b});
        VoterSet<TraitCollector> set = registry.getAssignedSegments(variant);
        assertEquals(2, set.getVoters().length);
        TraitCollector traits = Components.getComponent(TraitCollector.class);
        assertEquals(0, set.vote(traits));
        traits.addTraits(String.class, "y");
        assertEquals(1, set.vote(traits));

        variant.setSegments(new String[] {"segments:unknown"});
        assertNull(registry.getAssignedSegments(variant));
        variant.setSegments(new String[0]);
        assertNull(registry.getAssignedSegments(variant));
        assertThrows(RegistrationException.class, () -> registry.getSegment("segments:unknown"));
    }

    @Test
    public void selectFieldOffersRegisteredSegments() {
        start(1);
        SegmentSelectFieldDefinition definition = new SegmentSelectFieldDefinition();
        definition.setName("segment");
        ComboBox box = (ComboBox) Components.newInstance(SegmentSelectFieldFactory.class, definition, new PropertysetItem()).createField();
        assertEquals(3, box.size());
        assertEquals("B", box.getItemCaption(b));
    }

    @Test
    public void converterTurnsIdentifierIntoPrefixedNameAndBack() {
        IdentifierToSegmentNameConverter converter = Components.newInstance(IdentifierToSegmentNameConverter.class);
        assertEquals("Segment: A", converter.convertToPresentation(a, null, null));
        assertEquals("Segment: f - B", converter.convertToPresentation(b, null, null));
        assertEquals(b, converter.convertToModel("Segment: f - B", null, null));
        assertEquals("", converter.convertToPresentation("segments:", null, null));

        converter = Components.newInstance(IdentifierToSegmentNameConverter.class);
        assertEquals(b, converter.convertToModel("/f/b", null, null));
        assertEquals(b, converter.convertToModel("Segment: f - b", null, null));
        assertNull(converter.convertToModel(" ", null, null));
    }

    private static JcrNodeItemId item(String id) {
        return new JcrNodeItemId(id.replace("segments:", ""), "segments");
    }

    @Test
    public void chooseDialogTakesOnlySegments() throws Exception {
        List<String> calls = new ArrayList<>();
        ChooseDialogCallback callback = new ChooseDialogCallback() {
            public void onItemChosen(String name, Object itemId) {
                calls.add(name + " " + itemId);
            }

            public void onCancel() {
                calls.add("cancel");
            }
        };
        for (String chosen : new String[] {folder, a, null, "gone"}) {
            Set<Object> selected = chosen == null ? Set.of() : Set.of(item(chosen));
            SegmentationChooseDialogAction action = Components.newInstance(SegmentationChooseDialogAction.class,
                    new ChooseDialogActionDefinition(), callback, selected, (ChooseDialogPresenter) () -> calls.add("close"));
            if ("gone".equals(chosen)) {
                assertThrows(ActionExecutionException.class, action::execute);
            } else {
                action.execute();
            }
        }
        assertEquals(List.of("commit " + a, "close", "cancel", "close"), calls);
    }

    @Test
    public void multiFieldRejectsSameOrNestedSegments() {
        SegmentationMultiValueFieldDefinition definition = new SegmentationMultiValueFieldDefinition();
        SegmentSelectFieldDefinition select = new SegmentSelectFieldDefinition();
        select.setName("segment");
        definition.setName("segments");
        definition.setField(select);
        Object ui = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {UiContext.class}, (p, m, args) -> null);
        SegmentationMultiField field = (SegmentationMultiField) Components.getComponent(FieldFactoryFactory.class)
                .createFieldFactory(definition, new PropertysetItem(), ui).createField();
        Property<PropertysetItem> value = field.getPropertyDataSource();

        value.setValue(values(a, b));
        assertTrue(field.isValid());
        Label intro = (Label) ((HasComponents) field.iterator().next()).iterator().next();
        assertEquals("Segments", intro.getCaption());
        assertEquals("Shown to visitors of any of these segments.", intro.getValue());
        value.setValue(values(a));
        assertNull(intro.getValue());

        value.setValue(values(b, a, sub));
        assertFalse(field.isValid());
        String message = "Choose each segment once, and no segment together with one below it.";
        assertEquals(new UserError(message).getFormattedHtmlMessage(), field.getErrorMessage().getFormattedHtmlMessage());
        value.setValue(values(b, b));
        assertFalse(field.isValid());
    }

    private static PropertysetItem values(String... ids) {
        PropertysetItem values = new PropertysetItem();
        for (int i = 0; i < ids.length; i++) {
            values.addItemProperty(i, new ObjectProperty<>(ids[i]));
        }
        return values;
    }

    @Test
    public void dropsOntoSegmentsAreRefused() {
        SegmentDropConstraint constraint = Components.newInstance(SegmentDropConstraint.class);
        assertFalse(constraint.allowedAsChild(item(b), item(a)));
        assertTrue(constraint.allowedAsChild(item(a), item(folder)));
        assertFalse(constraint.allowedAsChild(item(folder), item(folder)));
    }

    private static Node node(Session session, String path) throws Exception {
        Node node = session.getRootNode();
        for (String name : path.substring(1).split("/")) {
            node = node.hasNode(name) ? node.getNode(name) : node.addNode(name, "mgnl:contentNode");
        }
        return node;
    }

    @Test
    public void installBootstrapsFieldTypesAndOrdersSegmentsField() throws Exception {
        Node fields = node(config, "/modules/personalization-integration/dialogs/chooseAudience/form/tabs/tabMain/fields");
        for (String name : new String[] {"variantTitle", "mgnl-ruleSet", "segments"}) {
            fields.addNode(name);
        }
        config.getNode(MODULE + "fieldTypes").remove();
        config.save();
        ModuleManager.install("personalization-segmentation-app");
        assertEquals(SegmentSelectFieldFactory.class.getName(), config.getProperty(SELECT_FACTORY).getString());
        NodeIterator order = fields.getNodes();
        order.skip(1);
        assertEquals("segments", order.nextNode().getName());
    }

    @Test
    public void updateRunsEveryDelta() throws Exception {
        ModuleManager.install("personalization-integration");
        config.getNode(MODULE + "fieldTypes/segmentSelectField").remove();
        node(config, BROWSER + "actions/deactivate");
        node(config, BROWSER + "actions/activate/params/itemTypes");
        node(config, BROWSER + "actions/activateRecursive/params/itemTypes/keep");
        node(config, BROWSER + "actionbar/sections/segment/groups/activationActions/items/activateRecursive");
        node(config, BROWSER + "actions/addSegment/availability/nodeTypes").setProperty("segment", "mgnl:segment");
        node(config, BROWSER + "workbench").setProperty("dropConstraintClass", OnlyNodesDropConstraint.class.getName());
        node(config, MODULE + "apps/segmentation/chooseDialog/field").setProperty("path", "/");
        node(config, MODULE + "fieldTypes/segmentationMultiField").setProperty("fieldClass", "x");
        node(config, "/modules/personalization-traits/traits/country");
        config.save();
        Session website = MgnlContext.getJCRSession("website");
        Node page = website.getRootNode().addNode("p", "mgnl:page");
        page.addMixin("mgnl:variant");
        page.setProperty("mgnl:assignedSegments", new String[] {"old", "segments:new"});
        website.save();
        Session versions = MgnlContext.getJCRSession("mgnlVersion");
        node(versions, "/keep/copy");
        versions.getRootNode().addNode("improper", "mgnl:segment");
        versions.save();
        Node voters = session.getRootNode().addNode("s", "mgnl:segment").addNode("voters");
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
        assertFalse(config.nodeExists(BROWSER + "actions/activate/params"));
        assertTrue(config.nodeExists(BROWSER + "actions/activateRecursive/params/itemTypes/keep"));
        assertFalse(versions.nodeExists("/improper"));
        assertTrue(versions.nodeExists("/keep/copy"));
        assertEquals("country", voters.getProperty("0/traitId").getString());
        assertFalse(voters.hasProperty("1/traitId"));
        assertEquals("own", voters.getProperty("2/traitId").getString());
        assertFalse(config.nodeExists(BROWSER + "actionbar/sections/segment/groups/activationActions/items/activateRecursive"));
        assertFalse(config.propertyExists(BROWSER + "actions/addSegment/availability/nodeTypes/segment"));
        assertEquals(SegmentDropConstraint.class.getName(), config.getProperty(BROWSER + "workbench/dropConstraintClass").getString());
        assertFalse(config.propertyExists(MODULE + "apps/segmentation/chooseDialog/field/path"));
        assertFalse(config.propertyExists(MODULE + "fieldTypes/segmentationMultiField/fieldClass"));
    }
}
