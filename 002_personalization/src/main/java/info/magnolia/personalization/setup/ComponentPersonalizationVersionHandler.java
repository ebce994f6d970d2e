/*
 * Defines the install and update steps of the component personalization module as version-keyed
 * deltas. The 1.4.3 update bootstraps the module config when it is missing, removes a page-browser
 * availability rule, and registers the component variants node type in the website workspace with
 * mgnl:variants as its supertype. The 1.4.5 update moves existing component variant parent nodes
 * to that type. The 1.5.2 update rewrites publishing command configurations. The same publishing
 * task instance is also returned as an extra install task, so a fresh install gets it as well as
 * an upgrade.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.ArrayDelegateTask;
import info.magnolia.module.delta.BootstrapSingleModuleResource;
import info.magnolia.module.delta.Delta;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.NodeExistsDelegateTask;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.module.delta.RemoveNodeTask;
import info.magnolia.module.delta.Task;
import info.magnolia.personalization.ComponentPersonalizationModule;
import info.magnolia.personalization.variant.ComponentVariantManager;

import java.util.Arrays;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Version handler for personalization components.
*/
public class ComponentPersonalizationVersionHandler extends DefaultModuleVersionHandler {

    /**
     * A single instance shared by the 1.5.2 delta and getExtraInstallTasks; it visits the config
     * workspace starting at /modules.
     */
    private Task adjustActivationNodeTypes = new AdjustPublishingNodeTypesTask("/modules");

    public ComponentPersonalizationVersionHandler() {
        // The bootstrap task runs only when the module's config node does not exist yet, so an
        // existing configuration is not overwritten.
        final Delta registerPersonalizationModuleAndNodeType = DeltaBuilder.update("1.4.3", "")
                .addTask(new NodeExistsDelegateTask(
                        "Bootstrap module config if not present",
                        "/modules/" + ComponentPersonalizationModule.NAME + "/config",
                        null,
                        new BootstrapSingleModuleResource("config.modules." + ComponentPersonalizationModule.NAME + ".config.xml")
                ))
                // clean up
                .addTask(new RemoveNodeTask(
                        "",
                        "/modules/pages/apps/pages/subApps/browser/actions/createVariant/availability/rules/PageHasNoComponentVariantRule"
                ))
                .addTask(new ArrayDelegateTask(
                        String.format("Introduce {%s} node type for component variants parent node", ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE),
                        new NodeTypeRegistrationTask(
                                "website",
                                ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE,
                                new String[]{"mgnl:variants"}, /*supertypes*/
                                false,
                                true,
                                null,
                                true
                        )
                ));
        register(registerPersonalizationModuleAndNodeType);

        // Sets nodes to the component variants type that the 1.4.3 delta registers, so that type
        // must be known before this task runs.
        final Delta componentParentTypeMigration = DeltaBuilder.update("1.4.5", "")
                .addTask(new MigrateComponentVariantParentNodesTypeTask());
        register(componentParentTypeMigration);

        final Delta adjustPublishingNodeTypes = DeltaBuilder.update("1.5.2", "")
                .addTask(adjustActivationNodeTypes);
        register(adjustPublishingNodeTypes);
    }


    @Override
    protected List<Task> getExtraInstallTasks(InstallContext installContext) {
        // properly update activation node types, regardless of whether we had a previous version of personalization installed
        return Arrays.asList(adjustActivationNodeTypes);
    }

    private class AdjustPublishingNodeTypesTask extends NodeVisitorTask {

        private final Logger log = LoggerFactory.getLogger(AdjustPublishingNodeTypesTask.class);

        public AdjustPublishingNodeTypesTask(String absPath) {
            super(
                    "Adjust publishing command node types to component variants",
                    "Add mgnl:componentVariants node type to publishing command node types",
                    "config",
                    absPath);
        }

        @Override
        protected boolean nodeMatches(Node node) {
            try {
                // Both properties must be present; otherwise the node is not a candidate.
                if (!node.hasProperty("class") || !node.hasProperty("itemTypes")) {
                    return false;
                }
                final String className = node.getProperty("class").getString();
                // Only the two personalization command classes qualify, and they are matched by
                // their exact fully qualified names.
                if (!"info.magnolia.personalization.command.PersonalizationPublicationCommand".equals(className) && !"info.magnolia.personalization.command.PersonalizationActivationCommand".equals(className)) {
                    return false;
                }
                // Only an itemTypes value of exactly mgnl:contentNode matches. A node already
                // rewritten to the two-type list no longer equals it, so it is skipped on a later
                // run.
                return "mgnl:contentNode".equals(node.getProperty("itemTypes").getString());
            } catch (RepositoryException e) {
                // A repository error is treated as no match, so the visit goes on to the remaining
                // nodes.
                log.error("Could not evaluate path of node {}", NodeUtil.getPathIfPossible(node), e);
                return false;
            }
        }

        @Override
        protected void operateOnNode(InstallContext installContext, Node node) {
            try {
                // Example: itemTypes "mgnl:contentNode" becomes "mgnl:contentNode," followed by
                // the component variants node type name.
                final String types = "mgnl:contentNode," + ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE;
                node.setProperty("itemTypes", types);
            } catch (RepositoryException e) {
                // The failure is reported to the install context instead of being thrown, so this
                // method returns normally and the visit continues.
                installContext.error("Unable to change property [itemTypes] of node [" + NodeUtil.getPathIfPossible(node) + "] to [mgnl:contentNode," + ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE + "]", e);
            }
        }
    }
}
