/*
 * Tests the preview app's version handler by extending it, which gives the tests its path and
 * action-name constants and getExtraInstallTasks. Each test starts from a reset repository and
 * component provider and works on the config workspace. The install test checks the order of
 * filters and actions, breaks that order, runs the extra install tasks again and checks that the
 * order is restored. One test checks the preview-as-visitor availability for a page and its
 * variant. One runs the updates from two older versions.
 */
package info.magnolia.personalization.setup;

import static org.apache.jackrabbit.commons.JcrUtils.getOrCreateByPath;
import static org.junit.Assert.*;

import info.magnolia.context.MgnlContext;
import info.magnolia.context.SimpleContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.ModuleManager;
import info.magnolia.module.delta.Task;
import info.magnolia.objectfactory.Components;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.repository.RepositoryManager;
import info.magnolia.ui.api.action.ConfiguredActionDefinition;
import info.magnolia.ui.api.availability.AvailabilityChecker;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemUtil;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;

import org.junit.Before;
import org.junit.Test;

public class PreviewAppModuleVersionHandlerTest extends PreviewAppModuleVersionHandler {

    private static final String MODULE = "personalization-preview-app";
    /**
     * Config workspace session, opened in setUp and used by every test to read and change
     * configuration.
     */
    private Session config;

    @Before
    public void setUp() throws Exception {
        RepositoryManager.reset();
        Components.setComponentProvider(null);
        // No context instance is set here; the availability test sets a SimpleContext itself
        // before it writes website content.
        MgnlContext.setInstance(null);
        config = MgnlContext.getJCRSession("config");
    }

    /**
     * Names of the child nodes in repository order, so assertions can check ordering.
     */
    private List<String> names(String path) throws Exception {
        List<String> names = new ArrayList<>();
        for (Node node : NodeUtil.getNodes(config.getNode(path))) {
            names.add(node.getName());
        }
        return names;
    }

    @Test
    public void installOrdersPreviewFilterAfterContentTypeAndPreviewActionsAfterChooseAudience() throws Exception {
        // A contentType filter exists before install; the expected order places preview after it
        // and after the filters added by the traits module.
        getOrCreateByPath("/server/filters/contentType", "mgnl:content", config);
        config.save();
        ModuleManager.installAll();

        // previewAsVisitor follows chooseAudience in both action lists.
        assertEquals(List.of("createVariant", "chooseAudience", "previewAsVisitor"), names(VARIANT_ACTIONS));
        assertEquals(List.of("chooseAudience", "previewAsVisitor"), names(EDITING_FLOW_ACTIONS));
        assertEquals("info.magnolia.personalization.preview.filter.PreviewFilter", config.getProperty("/server/filters/preview/class").getString());
        // the traits module installs first, so previewed traits replace the detected ones
        assertEquals(List.of("contentType", "cookiesDetector", "date", "country", "preview"), names("/server/filters"));

        // This breaks both orders and appends an item named last to each action list. Running the
        // extra install tasks must then put preview after contentType and previewAsVisitor after
        // chooseAudience, with last still at the end.
        config.getNode("/server/filters").orderBefore("preview", "contentType");
        for (String items : new String[]{VARIANT_ACTIONS, EDITING_FLOW_ACTIONS}) {
            getOrCreateByPath(items + "last", "mgnl:content", config);
            config.getNode(items).orderBefore(PREVIEW_AS_VISITOR_ACTION_NAME, CHOOSE_AUDIENCE_ACTION_NAME);
        }
        // Only the extra install tasks run, with an install context for this module, on nodes that
        // already exist.
        InstallContext installContext = new InstallContext(ModuleManager.getModule(MODULE));
        for (Task task : getExtraInstallTasks(installContext)) {
            task.execute(installContext);
        }
        // Only the first two filters are compared, with preview expected right after contentType.
        assertEquals(List.of("contentType", "preview"), names("/server/filters").subList(0, 2));
        assertEquals(List.of("createVariant", "chooseAudience", "previewAsVisitor", "last"), names(VARIANT_ACTIONS));
        assertEquals(List.of("chooseAudience", "previewAsVisitor", "last"), names(EDITING_FLOW_ACTIONS));
    }

    @Test
    public void previewAsVisitorIsOfferedForPagesThatAreNoVariants() throws Exception {
        MgnlContext.setInstance(new SimpleContext());
        ModuleManager.installAll();
        Node page = MgnlContext.getJCRSession("website").getRootNode().addNode("p", "mgnl:page");
        page.getSession().save();
        Node variant = Components.getComponent(VariantManager.class).createVariant(page);
        // The availability node's parent is the action, which is turned into a bean so its
        // availability can be checked.
        Node action = config.getNode(ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY).getParent();
        ConfiguredActionDefinition preview = (ConfiguredActionDefinition) new Node2BeanProcessor().toBean(action, ConfiguredActionDefinition.class);
        AvailabilityChecker checker = Components.getComponent(AvailabilityChecker.class);
        // Available for the plain page but not for its variant.
        assertTrue(checker.isAvailable(preview.getAvailability(), JcrItemUtil.getItemId(page)));
        assertFalse(checker.isAvailable(preview.getAvailability(), JcrItemUtil.getItemId(variant)));
    }

    @Test
    public void updatesRenameTheAvailabilityRuleAndRemoveTheLegacyForm() throws Exception {
        // A legacy form node and an availability child named IsNoVariantRule are created for the
        // updates to change.
        String form = "/modules/personalization-preview-app/apps/preview/subApps/detail/form";
        getOrCreateByPath(ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY + "IsNoVariantRule", "mgnl:content", config);
        getOrCreateByPath(form, "mgnl:content", config);
        config.save();

        // From this version the update is expected to remove the legacy form and leave the rule
        // name as it is.
        ModuleManager.update(MODULE, "1.3");
        assertFalse(config.nodeExists(form));
        assertEquals(List.of("IsNoVariantRule"), names(ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY));

        // From the older version the update is expected to rename IsNoVariantRule to rules, which
        // is then the only child.
        ModuleManager.update(MODULE, "1.2");
        assertEquals(List.of("rules"), names(ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY));
    }
}
