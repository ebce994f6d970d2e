/*
 * Exercises the installed personalization editing pieces of the pages app: the createVariant
 * action, the chooseAudience action and its title field, the variant availability rules, the
 * permission-based personalizable rule and the page bar of the detail sub-app. Each test
 * reinstalls all modules and starts with two pages, "home" and "plain". Most tests make their
 * variant through the installed action rather than through VariantManager directly, so that the
 * action's availability and its event are checked on the way. UI calls go to a proxy UiContext
 * that only records method names.
 */
package info.magnolia.personalization;

import static org.junit.Assert.*;

import info.magnolia.cms.security.User;
import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.event.EventBus;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.pages.app.editor.PageEditorPresenter;
import info.magnolia.pages.app.editor.PagesEditorSubAppView;
import info.magnolia.personalization.action.CreateVariantActionDefinition;
import info.magnolia.personalization.action.availability.HasVariantRule;
import info.magnolia.personalization.action.availability.IsNoVariantRule;
import info.magnolia.personalization.action.availability.IsNotVariantsNodeRule;
import info.magnolia.personalization.action.availability.IsOrHasVariantRule;
import info.magnolia.personalization.action.availability.IsPersonalizableRule;
import info.magnolia.personalization.action.availability.IsVariantRule;
import info.magnolia.personalization.editor.PersonalizationPageBarViewImpl;
import info.magnolia.personalization.editor.PersonalizationPagesEditorSubApp;
import info.magnolia.personalization.templating.PersonalizationOperationPermissionDefinition;
import info.magnolia.personalization.templating.PersonalizationTemplateDefinition;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.rendering.template.AreaDefinition;
import info.magnolia.rendering.template.ComponentAvailability;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.task.Task;
import info.magnolia.ui.api.action.AbstractAction;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.app.AppContext;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.api.app.registry.ConfiguredSubAppDescriptor;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.api.context.UiContext;
import info.magnolia.ui.api.event.ContentChangedEvent;
import info.magnolia.ui.api.location.Location;
import info.magnolia.ui.api.overlay.ConfirmationCallback;
import info.magnolia.ui.api.overlay.OverlayCloser;
import info.magnolia.ui.api.view.View;
import info.magnolia.ui.form.field.definition.FieldDefinition;
import info.magnolia.ui.form.field.factory.FieldFactoryFactory;
import info.magnolia.ui.framework.action.OpenEditDialogActionDefinition;
import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnector;
import info.magnolia.ui.vaadin.integration.contentconnector.JcrContentConnectorDefinition;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;
import info.magnolia.ui.vaadin.integration.jcr.JcrNodeAdapter;
import info.magnolia.ui.vaadin.overlay.MessageStyleTypeEnum;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.ui.CssLayout;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Field;

public class VariantEditingTest {

    /**
     * Config path of the pages app's sub-apps; the action and sub-app definitions are read from
     * below it.
     */
    private static final String PAGES = "/modules/pages/apps/pages/subApps/";
    private Session website;
    private Node page;
    private Node variant;
    /**
     * Names of the UiContext methods called, in call order; the chooseAudience test compares
     * against this list.
     */
    private final List<String> uiCalls = new ArrayList<>();
    /**
     * Dynamic proxy: every UiContext call appends the method name and returns null, so a method
     * such as openOverlay hands back a null closer.
     */
    private final UiContext ui = (UiContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {UiContext.class}, (proxy, method, args) -> {
        uiCalls.add(method.getName());
        return null;
    });

    @Before
    public void setUp() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        // A SimpleContext rather than null, because the personalizable-rule test casts the
        // instance to SimpleContext to set users.
        MgnlContext.setInstance(new SimpleContext());
        ModuleManager.installAll();
        website = MgnlContext.getJCRSession("website");
        page = website.getRootNode().addNode("home", "mgnl:page");
        // "plain" never gets a variant and serves as the page-without-variants case.
        website.getRootNode().addNode("plain", "mgnl:page");
        website.save();
    }

    /** The installed definition at the path, as the host reads it. */
    private static Object configured(String path, Class<?> type) throws Exception {
        // Maps the installed config node to a bean with Node2BeanProcessor; callers cast the
        // result to the definition type they expect.
        return new Node2BeanProcessor().toBean(MgnlContext.getJCRSession("config").getNode(path), type);
    }

    private boolean available(ConfiguredActionDefinition definition, Node node) throws Exception {
        // Evaluates the definition's availability against the node's JCR item id using the
        // installed AvailabilityChecker.
        return Components.getComponent(AvailabilityChecker.class).isAvailable(definition.getAvailability(), JcrItemUtil.getItemId(node));
    }

    /** Runs the installed createVariant action of the pages browser on the page. */
    private Node createVariantThroughAction() throws Exception {
        // Reads the definition from the browser sub-app's config, so the test runs the action as
        // it is installed.
        CreateVariantActionDefinition definition = (CreateVariantActionDefinition) configured(PAGES + "browser/actions/createVariant", null);
        EventBus eventBus = new EventBus();
        List<Object> changed = new ArrayList<>();
        // Collects the item id of each ContentChangedEvent on this private bus, to check how many
        // the action fires.
        eventBus.addHandler(ContentChangedEvent.class, event -> changed.add(event.getItemId()));
        // Precondition: the action is available on a page that has no variant yet.
        assertTrue(available(definition, page));
        ((AbstractAction<?>) Components.newInstance(definition.getImplementationClass(), definition, new JcrNodeAdapter(page), ui, eventBus)).execute();
        // One run of the action fires exactly one ContentChangedEvent.
        assertEquals(1, changed.size());
        // Takes the first child of the "variants" node; after one run on a fresh page this is the
        // new variant.
        Node variant = page.getNode("variants").getNodes().nextNode();
        // The action is not available on the variant itself.
        assertFalse(available(definition, variant));
        return variant;
    }

    @Test
    public void createVariantActionMakesAVariantOfThePage() throws Exception {
        variant = createVariantThroughAction();

        // The original gains the mgnl:hasVariant type; the variant sits under a "variants" node of
        // primary type mgnl:variants, keeps mgnl:page as primary type with mgnl:variant added, and
        // points back through mgnl:variationOf, which holds the original's identifier.
        assertTrue(page.isNodeType("mgnl:hasVariant"));
        assertEquals("mgnl:variants", page.getNode("variants").getPrimaryNodeType().getName());
        assertTrue(variant.isNodeType("mgnl:variant"));
        assertEquals("mgnl:page", variant.getPrimaryNodeType().getName());
        assertEquals(page.getIdentifier(), variant.getProperty("mgnl:variationOf").getString());
    }

    @Test
    public void chooseAudienceOpensTheDialogOnVariantsWhoseTitleFieldNamesTheVariant() throws Exception {
        variant = createVariantThroughAction();
        // The chooseAudience action is configured in both the browser and the detail sub-app; in
        // each it must be refused on the original and offered on the variant.
        for (String subApp : new String[] {"browser", "detail"}) {
            OpenEditDialogActionDefinition choose = (OpenEditDialogActionDefinition) configured(PAGES + subApp + "/actions/chooseAudience", null);
            assertFalse(available(choose, page));
            assertTrue(available(choose, variant));
            ((AbstractAction<?>) Components.newInstance(choose.getImplementationClass(), choose, new JcrNodeAdapter(variant), ui)).execute();
        }
        // Each execute opens one overlay on the recording UiContext, hence exactly two openOverlay
        // calls in order.
        assertEquals(List.of("openOverlay", "openOverlay"), uiCalls);
        JcrNodeAdapter item = new JcrNodeAdapter(variant);
        // The variantTitle field of the installed dialog; setting its value and applying the
        // item's changes must write the mgnl:variantTitle property.
        FieldDefinition title = (FieldDefinition) configured("/modules/personalization-integration/dialogs/chooseAudience/form/tabs/tabMain/fields/variantTitle", null);
        ((Field) Components.getComponent(FieldFactoryFactory.class).createFieldFactory(title, item, ui).createField()).setValue("Swiss visitors");
        assertEquals("Swiss visitors", item.applyChanges().getProperty("mgnl:variantTitle").getString());
        // The detail sub-app must be configured with the personalization editor sub-app class.
        assertEquals(PersonalizationPagesEditorSubApp.class, ((ConfiguredSubAppDescriptor) configured(PAGES + "detail", ConfiguredSubAppDescriptor.class)).getSubAppClass());
    }

    @Test
    public void variantRulesLookAtTheNodeTheItemNames() throws Exception {
        variant = createVariantThroughAction();
        VariantManager variantManager = Components.getComponent(VariantManager.class);
        // Item ids for the three cases: the original, its variant and the page without variants.
        JcrItemId original = new JcrItemId(page.getIdentifier(), "website");
        JcrItemId variantId = new JcrItemId(variant.getIdentifier(), "website");
        JcrItemId plain = new JcrItemId(website.getNode("/plain").getIdentifier(), "website");

        HasVariantRule hasVariant = Components.newInstance(HasVariantRule.class);
        IsVariantRule isVariant = Components.newInstance(IsVariantRule.class);
        IsNoVariantRule isNoVariant = Components.newInstance(IsNoVariantRule.class);
        IsOrHasVariantRule isOrHasVariant = Components.newInstance(IsOrHasVariantRule.class);
        // The lists follow the rule order hasVariant, isVariant, isNoVariant, isOrHasVariant; the
        // original is true, false, true, true, since it has a variant but is not one.
        assertEquals(Arrays.asList(true, false, true, true), Arrays.asList(hasVariant.isAvailable(original), isVariant.isAvailable(original), isNoVariant.isAvailable(original), isOrHasVariant.isAvailable(original)));
        // The variant is false, true, false, true: it is a variant but has none of its own.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(hasVariant.isAvailable(variantId), isVariant.isAvailable(variantId), isNoVariant.isAvailable(variantId), isOrHasVariant.isAvailable(variantId)));
        // The plain page is false, false, true, false: only isNoVariant holds.
        assertEquals(Arrays.asList(false, false, true, false), Arrays.asList(hasVariant.isAvailable(plain), isVariant.isAvailable(plain), isNoVariant.isAvailable(plain), isOrHasVariant.isAvailable(plain)));
        // An argument that is not a JcrItemId yields false instead of failing.
        assertFalse(isVariant.isAvailable("not an item id"));

        // Deleting the only variant must remove both the hasVariant rule result and the
        // mgnl:hasVariant type from the original.
        variantManager.deleteVariant(variant);
        assertFalse(hasVariant.isAvailable(original));
        assertFalse(page.isNodeType("mgnl:hasVariant"));
    }

    @Test
    public void isNotVariantsNodeRuleReadsTheTaskContent() throws Exception {
        variant = createVariantThroughAction();
        IsNotVariantsNodeRule rule = Components.newInstance(IsNotVariantsNodeRule.class);

        // The rule reads uuid and repository from the task's content: the variants node gives
        // false, the page gives true, and the third identifier gives false as well.
        assertFalse(rule.isAvailable(task(page.getNode("variants").getIdentifier())));
        assertTrue(rule.isAvailable(task(page.getIdentifier())));
        assertFalse(rule.isAvailable(task("00000000-0000-0000-0000-000000000000")));
        // A JcrItemId instead of a Task yields false even for the page.
        assertFalse(rule.isAvailable(new JcrItemId(page.getIdentifier(), "website")));
    }

    /**
     * Builds a task whose content names the node by uuid in the "website" workspace; Map.of
     * rejects null, so uuid must not be null.
     */
    private static Task task(String uuid) {
        Task task = new Task();
        task.setContent(Map.of("uuid", uuid, "repository", "website"));
        return task;
    }

    @Test
    public void isPersonalizableRuleHonoursTemplatesAndAreaPermissions() throws Exception {
        TemplateDefinitionRegistry registry = Components.getComponent(TemplateDefinitionRegistry.class);
        // Template "fixed" opts out of personalization; "teaser" is a plain template.
        PersonalizationTemplateDefinition fixed = new PersonalizationTemplateDefinition();
        fixed.setId("fixed");
        fixed.setPersonalizable(false);
        TemplateDefinition teaser = new TemplateDefinition();
        teaser.setId("teaser");
        // Only the role "marketer" may personalize teaser components in the "main" area of the
        // "home" template.
        PersonalizationOperationPermissionDefinition permissions = new PersonalizationOperationPermissionDefinition();
        permissions.setPersonalizeRoles(Arrays.asList("marketer"));
        ComponentAvailability availability = new ComponentAvailability();
        availability.setId("teaser");
        availability.setPermissions(permissions);
        AreaDefinition main = new AreaDefinition();
        main.getAvailableComponents().put("teaser", availability);
        TemplateDefinition home = new TemplateDefinition();
        home.setId("home");
        home.getAreas().put("main", main);
        // All three templates go into the live registry; the page then uses "home", and its area
        // "main" holds component a (fixed) and component b (teaser).
        Arrays.asList(fixed, teaser, home).forEach(registry::register);
        page.setProperty("mgnl:template", "home");
        Node area = page.addNode("main", "mgnl:area");
        area.addNode("a", "mgnl:component").setProperty("mgnl:template", "fixed");
        area.addNode("b", "mgnl:component").setProperty("mgnl:template", "teaser");
        website.save();
        SimpleContext context = (SimpleContext) MgnlContext.getInstance();
        IsPersonalizableRule rule = Components.newInstance(IsPersonalizableRule.class);

        // For the first user both components are refused: a because its template is not
        // personalizable, b because the area permission asks for "marketer".
        context.setUser(new User("editor", "editor"));
        assertFalse(rule.isAvailable(new JcrItemId(area.getNode("a").getIdentifier(), "website")));
        assertFalse(rule.isAvailable(new JcrItemId(area.getNode("b").getIdentifier(), "website")));
        // The second user is built with "marketer", the role named in the area permissions, so b
        // becomes personalizable.
        context.setUser(new User("anna", "marketer"));
        assertTrue(rule.isAvailable(new JcrItemId(area.getNode("b").getIdentifier(), "website")));
    }

    @Test
    public void pageBarListsTheOriginalAndItsVariantsAndNavigates() throws Exception {
        variant = createVariantThroughAction();
        // Only the first variant gets a title; the second stays untitled to check the fallback
        // caption.
        variant.setProperty("mgnl:variantTitle", "Swiss visitors");
        Node second = Components.getComponent(VariantManager.class).createVariant(page);
        website.save();
        PageEditorPresenter pageEditor = new PageEditorPresenter();
        PersonalizationPageBarViewImpl pageBar = new PersonalizationPageBarViewImpl();
        // Real instances are passed only for the context, views, presenter, translator, content
        // connector and variant manager; every other collaborator is null.
        PersonalizationPagesEditorSubApp subApp = new PersonalizationPagesEditorSubApp(null, new TestSubAppContext(), new PagesEditorSubAppView(), null, null, pageEditor, null,
                pageBar, null, null, null, new SimpleTranslator(), null, new JcrContentConnector(new JcrContentConnectorDefinition()), null, Components.getComponent(VariantManager.class));
        // The variant selector is the second component of the page bar's layout.
        ComboBox selector = (ComboBox) ((CssLayout) pageBar.asVaadinComponent()).getComponent(1);

        // A page without variants hides the selector.
        subApp.start(new Location("app", "pages", "detail", "/plain:edit"));
        assertFalse(selector.isVisible());

        subApp.start(new Location("app", "pages", "detail", "/home:edit"));
        assertTrue(selector.isVisible());
        // Items are the original's path first, then the variants in creation order; captions are
        // "Original page", the variant title, or the node name when there is no title.
        assertEquals(Arrays.asList("/home", variant.getPath(), second.getPath()), new ArrayList<>(selector.getItemIds()));
        assertEquals(Arrays.asList("Original page", "Swiss visitors", second.getName()),
                Arrays.asList(selector.getItemCaption("/home"), selector.getItemCaption(variant.getPath()), selector.getItemCaption(second.getPath())));
        // Opening the original selects its own path.
        assertEquals("/home", selector.getValue());

        // Choosing a variant must move both the sub-app's location and the page editor to the
        // variant's path.
        selector.setValue(second.getPath());
        assertEquals(second.getPath(), subApp.getCurrentLocation().getNodePath());
        assertEquals(second.getPath(), pageEditor.getNodePath());
    }

    /**
     * Minimal SubAppContext that only stores the location; the remaining methods return null or do
     * nothing.
     */
    private static class TestSubAppContext implements SubAppContext {
        private Location location;

        public AppContext getAppContext() {
            return null;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public OverlayCloser openOverlay(View view) {
            return null;
        }

        public void openNotification(MessageStyleTypeEnum type, boolean doesTimeout, String title) {
        }

        public void openConfirmation(MessageStyleTypeEnum type, String title, String body, String confirm, String cancel, boolean cancelIsDefault, ConfirmationCallback callback) {
        }
    }
}
