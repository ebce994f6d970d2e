/*
 * Runs component personalization against the shared Fixture state, where page is /p and comp is
 * /p/main/c, as the render output and editor paths show. It covers the license warning on a
 * modules-started event, the version handler's install and 1.4.2 update, how the rendering
 * listener and component element write variants, the availability rules for variant actions, and
 * the personalized pages editor's page bar. Tests add variants through variants and choose the
 * edited one through editor.
 */
package info.magnolia.personalization;

import static org.hamcrest.CoreMatchers.containsString;
import static info.magnolia.rendering.listeners.RenderingListener.RenderingListenerReturnCode.*;
import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.event.EventBus;
import info.magnolia.module.ModuleManager;
import info.magnolia.module.ModulesStartedEvent;
import info.magnolia.objectfactory.Components;
import info.magnolia.objectfactory.GuiceComponentProvider;
import info.magnolia.personalization.editor.PersonalizationPagesEditorSubApp;
import info.magnolia.personalization.decoration.PersonalizationContentDecorator;
import info.magnolia.personalization.rendering.PersonalizedNodeRenderingListener;
import info.magnolia.personalization.templating.PersonalizedComponentElement;
import info.magnolia.personalization.ui.pages.availability.*;
import info.magnolia.rendering.engine.RenderingEngine;
import info.magnolia.rendering.listeners.RenderingListener.RenderingListenerReturnCode;
import info.magnolia.templating.elements.ComponentElement;
import info.magnolia.ui.actionbar.ActionbarPresenter;
import info.magnolia.ui.api.action.ActionExecutor;
import info.magnolia.ui.api.app.SubAppContext;
import info.magnolia.ui.contentapp.detail.DetailLocation;
import info.magnolia.ui.framework.message.MessagesManager;
import info.magnolia.ui.vaadin.editor.pagebar.PageBarView;
import info.magnolia.ui.workbench.StatusBarView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.JcrUtils;
import org.junit.Test;

import com.vaadin.ui.CssLayout;
import com.vaadin.v7.ui.ComboBox;

public class ComponentPersonalizationTest extends Fixture {

    @Test
    public void unlicensedModuleWarnsWhenAnEnterpriseLicenseIsPresent() throws Exception {
        assertEquals(2, get(ComponentPersonalizationModule.class).checkLicense(null).getStatus());
        EventBus system = ((GuiceComponentProvider) Components.getComponentProvider()).getEventBus("system");
        // With no license key configured, a modules-started event on the system bus posts no
        // message; once a key is saved under /modules/enterprise/license, the next event posts
        // "Component personalization is not licensed". The cast needs a Guice-based component
        // provider.
        system.fireEvent(new ModulesStartedEvent());
        assertTrue(get(MessagesManager.class).getMessages().isEmpty());
        Session config = web.getJCRSession("config");
        JcrUtils.getOrCreateByPath("/modules/enterprise/license", "mgnl:content", config).setProperty("key", "k");
        config.save();
        system.fireEvent(new ModulesStartedEvent());
        assertEquals("Component personalization is not licensed", get(MessagesManager.class).getMessages().get(0).getSubject());
    }

    @Test
    public void versionHandlerInstallsAndUpdates() throws Exception {
        Session config = web.getJCRSession("config");
        Node commands = config.getNode("/modules/personalization-components").addNode("commands", "mgnl:content");
        Node activate = command(commands, "PersonalizationActivationCommand"), other = command(commands, "Other");
        config.save();
        // The install appends mgnl:componentVariants to the itemTypes of
        // PersonalizationActivationCommand only; the Other command keeps its value.
        ModuleManager.install(ComponentPersonalizationModule.NAME);
        assertEquals("mgnl:contentNode,mgnl:componentVariants", activate.getProperty("itemTypes").getString());
        assertEquals("mgnl:contentNode", other.getProperty("itemTypes").getString());

        Node publish = command(commands, "PersonalizationPublicationCommand");
        // Sets up the input for 1.4.2: no config node, the old PageHasNoComponentVariantRule node,
        // a component with a mgnl:variants node, a page variant, and a publication command with
        // plain itemTypes.
        config.getNode("/modules/personalization-components/config").remove();
        String rule = "/modules/pages/apps/pages/subApps/browser/actions/createVariant/availability/rules/PageHasNoComponentVariantRule";
        JcrUtils.getOrCreateByPath(rule, "mgnl:content", config);
        config.save();
        comp.addMixin("mgnl:hasVariant");
        comp.addNode("variants", "mgnl:variants").addNode("variant-0", "mgnl:component");
        variants.createVariant(page);
        // The update recreates the config node and removes the rule. It retypes the component's
        // variants node to mgnl:componentVariants, while the page's keeps mgnl:variants.
        ModuleManager.update(ComponentPersonalizationModule.NAME, "1.4.2");
        assertTrue(config.nodeExists("/modules/personalization-components/config"));
        assertFalse(config.nodeExists(rule));
        assertEquals("mgnl:componentVariants", type(comp.getNode("variants")));
        assertEquals("mgnl:variants", type(page.getNode("variants")));
        assertEquals("mgnl:contentNode,mgnl:componentVariants", publish.getProperty("itemTypes").getString());
    }

    /**
     * The command's class is the personalization command package plus its name; itemTypes starts
     * as mgnl:contentNode so install and update have a value to extend.
     */
    private static Node command(Node parent, String name) throws Exception {
        Node command = parent.addNode(name, "mgnl:contentNode");
        command.setProperty("class", "info.magnolia.personalization.command." + name);
        command.setProperty("itemTypes", "mgnl:contentNode");
        return command;
    }

    @Test
    public void renderingListenerMarksVariantsInEditModeAndSkipsHiddenOriginals() throws Exception {
        variants.createVariant(comp);
        // With mgnlPreview false, the listener brackets the component's output in begin and end
        // comments carrying its path.
        web.params.put("mgnlPreview", "false");
        StringBuilder out = new StringBuilder();
        get(RenderingEngine.class).render(page, () -> out);
        assertEquals("<!-- injected:begin /p/main/c -->\n<!-- injected:end /p/main/c -->\n", out.toString());
        // delivered through the decorator: the editor's page variant, its component without variants
        variants.createVariant(page);
        editor.setVariantForEditor(page, "variant-0");
        out.setLength(0);
        get(RenderingEngine.class).render(page, () -> out);
        assertEquals("", out.toString());
        // hideOriginal only matters in preview: with mgnlPreview false the original still renders,
        // with it true the original is skipped, and setting the flag back to false renders it
        // again.
        comp.setProperty("mgnl:hideOriginal", true);
        assertEquals(CONTINUE, before());
        web.params.put("mgnlPreview", "true");
        assertEquals(SKIP, before());
        comp.setProperty("mgnl:hideOriginal", false);
        assertEquals(CONTINUE, before());
    }

    private RenderingListenerReturnCode before() throws Exception {
        // Calls the listener directly on comp with an empty map and a fresh StringBuilder as the
        // output.
        return get(PersonalizedNodeRenderingListener.class).before(comp, null, Map.of(), StringBuilder::new);
    }

    @Test
    public void componentElementWritesVariantsOfTheDeliveredComponent() throws Exception {
        variants.createVariant(comp).setProperty("mgnl:variantTitle", "A,B");
        variants.createVariant(comp);
        editor.setVariantForEditor(comp, "variant-1");
        web.params.put("mgnlPreview", "false");
        ComponentElement element = Components.newInstance(ComponentElement.class);
        assertTrue(element instanceof PersonalizedComponentElement);
        // The element receives comp as read through the decorated page, so it writes the variants
        // of the component the decorator delivers.
        element.setContent(get(PersonalizationContentDecorator.class).wrapNode(page).getNode("main/c"));
        StringBuilder out = new StringBuilder();
        element.begin(out);
        // The variants list starts with original and ends with a comma, and titles follow the same
        // order. The comma in "A,B" is written as &#44; so it doesn't split the list, an untitled
        // variant shows its name, and selectedVariant is the editor's choice.
        assertThat(out.toString(), containsString(" variants=\"original,variant-0,variant-1,\""));
        assertThat(out.toString(), containsString(" variantTitles=\"Original,A&#44;B,variant-1,\" selectedVariant=\"variant-1\""));
    }

    @Test
    public void availabilityRules() throws Exception {
        assertFalse(get(IsComponentPersonalizationLicensedRule.class).isAvailable(id(comp)));
        // Before any variant exists, both the page rule and the component rule allow. After a
        // component variant, the page rule refuses both the page and a non-JCR item id, and the
        // page may not get a page variant.
        assertTrue(get(PageHasNoComponentVariantRule.class).isAvailable(id(page)));
        assertTrue(get(ComponentVariantAllowedRule.class).isAvailable(id(comp)));
        variants.createVariant(comp);
        assertFalse(get(PageHasNoComponentVariantRule.class).isAvailable(id(page)));
        assertFalse(get(PageHasNoComponentVariantRule.class).isAvailable("not a jcr item"));
        assertFalse(get(PageVariantAllowedRule.class).isAvailable(id(page)));
        variants.createVariant(page);
        // Once the page has a variant, its component may not get one. After allowNestedVariants is
        // set and the modules restart, the page variant rule and the component variant rule allow
        // again.
        assertFalse(get(ParentPageHasNoVariantRule.class).isAvailable(id(comp)));
        assertFalse(get(ComponentVariantAllowedRule.class).isAvailable(id(comp)));
        // the module gets its config on start
        web.getJCRSession("config").getNode("/modules/personalization-components/config").setProperty("allowNestedVariants", true);
        web.getJCRSession("config").save();
        ModuleManager.startAll();
        assertTrue(get(PageVariantAllowedRule.class).isAvailable(id(page)));
        assertTrue(get(ComponentVariantAllowedRule.class).isAvailable(id(comp)));
    }

    @Test
    public void pagesEditorShowsPageVariantsAndVariantsIconInItsOnePageBar() throws Exception {
        website.getRootNode().addNode("o", "mgnl:page");
        variants.createVariant(page).setProperty("mgnl:variantTitle", "Swiss");
        variants.createVariant(comp);
        website.save();
        MgnlContext.setInstance(new SimpleContext());
        // One proxy implements all four interfaces the sub-app constructor takes and answers every
        // call with null.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SubAppContext.class, ActionExecutor.class, ActionbarPresenter.class, StatusBarView.class}, (p, m, a) -> null);
        PersonalizationPagesEditorSubApp app = Components.newInstance(PersonalizationPagesEditorSubApp.class, host, host, host, host);
        CssLayout bar = (CssLayout) get(PageBarView.class).asVaadinComponent();
        app.start(new DetailLocation("pages", "detail", "/p:edit"));

        // After starting on /p in edit mode, bar component 1 is a selector of the page and its
        // variant paths, captioned "Original page" and the variant title, and component 2 carries
        // the has-variants icon.
        ComboBox selector = (ComboBox) bar.getComponent(1);
        assertEquals(List.of("/p", "/p/variants/variant-0"), List.copyOf(selector.getItemIds()));
        assertEquals(List.of("Original page", "Swiss"), List.of(selector.getItemCaption("/p"), selector.getItemCaption("/p/variants/variant-0")));
        assertEquals("icon-has-variants", bar.getComponent(2).getStyleName());
        selector.setValue("/p/variants/variant-0");
        assertEquals("/p/variants/variant-0", app.getCurrentLocation().getNodePath());

        // Page /o has no variants, so the selector is hidden and the bar is down to two
        // components.
        app.locationChanged(new DetailLocation("pages", "detail", "/o:edit"));
        assertFalse(selector.isVisible());
        assertEquals(2, bar.getComponentCount());
    }
}
