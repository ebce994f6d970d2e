/*
 * Declares the install and update tasks of the segmentation app module. The constructor registers
 * one delta per module version, and each delta bundles the configuration changes for that step.
 * These add an is-published rule to deactivate actions, bootstrap the segment select field type,
 * migrate assigned segment values, re-register the segment node type and clean up, remove a
 * recursive publish action, and stop sub-segment creation. Fresh installs also get the default
 * extra install tasks plus a reordering of the chooseAudience dialog fields.
 */
package info.magnolia.personalization.setup;

import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.ArrayDelegateTask;
import info.magnolia.module.delta.CheckAndModifyPropertyValueTask;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.NodeExistsDelegateTask;
import info.magnolia.module.delta.OrderNodeBeforeTask;
import info.magnolia.module.delta.PartialBootstrapTask;
import info.magnolia.module.delta.PropertyExistsDelegateTask;
import info.magnolia.module.delta.RemoveNodeTask;
import info.magnolia.module.delta.RemoveNodeWoChildren;
import info.magnolia.module.delta.RemovePropertyTask;
import info.magnolia.module.delta.Task;
import info.magnolia.module.delta.WarnTask;
import info.magnolia.personalization.segmentation.app.workbench.SegmentDropConstraint;
import info.magnolia.repository.RepositoryConstants;
import info.magnolia.ui.framework.setup.AddIsPublishedRuleToAllDeactivateActionsTask;
import info.magnolia.ui.workbench.tree.drop.OnlyNodesDropConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Version handler for the segmentation app module.
 */
public class SegmentationAppModuleVersionHandler extends DefaultModuleVersionHandler {

    /**
     * Path of the fields node in the chooseAudience dialog. Joined with SEGMENTS_FIELD, it names
     * the node that install reorders, for example .../tabMain/fields/segments.
     */
    protected static final String CHOOSEAUDIENCE_DIALOG_FIELDS = "/modules/personalization-integration/dialogs/chooseAudience/form/tabs/tabMain/fields";
    protected static final String SEGMENTS_FIELD = "segments";

    /**
     * Built in a field initializer, which runs before the constructor body, so it is already set
     * when the 1.2.3 delta below refers to it. Its arguments target mgnl:segment in the segments
     * workspace.
     */
    private Task reregisterSegmentNodetype = new NodeTypeRegistrationTask("segments",
            "mgnl:segment",
            new String[] { "mgnl:content" },
            false,
            true,
            null,
            true);

    public SegmentationAppModuleVersionHandler() {
        // Each DeltaBuilder.update pairs a version with its tasks, all with an empty description.
        // This first one adds an is-published rule to the deactivate actions under the app's
        // configuration path.
        register(DeltaBuilder.update("1.0.2", "")
                .addTask(new AddIsPublishedRuleToAllDeactivateActionsTask("", "/modules/personalization-segmentation-app/apps/")));

        // Imports only the fieldTypes/segmentSelectField entry from the named bootstrap file.
        register(DeltaBuilder.update("1.1.1", "")
                .addTask(new PartialBootstrapTask(
                        "Bootstrap configuration for jcr-agnostic segment chooser",
                        "/mgnl-bootstrap/personalization-segmentation-app/config.modules.personalization-segmentation-app.fieldTypes.xml",
                        "fieldTypes/segmentSelectField"))
                );

        // The migration starts at the website root.
        register(DeltaBuilder.update("1.2", "")
                .addTask(new MigrateAssignedSegmentsValuesTask("/"))
        );

        // The steps run in the listed order. The node type is re-registered first. Then, for both
        // activate and activateRecursive, the itemTypes node is removed before its params parent,
        // so that the parent is empty when its turn comes. Each pair runs only if itemTypes
        // exists, so a missing node causes no failure. After that, improper mgnl:segment nodes are
        // removed from the version workspace, and a separate task handles the trait voters under
        // voters.
        register(
                DeltaBuilder.update("1.2.3", "")
                        .addTask(new ArrayDelegateTask(
                                "Fix creating versions of mgnl:segment nodes in segments workspace.",
                                "Fix creating versions of mgnl:segment nodes in segments workspace.",
                                reregisterSegmentNodetype,
                                new NodeExistsDelegateTask(
                                        "Check if itemTypes node exist.",
                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activate/params/itemTypes",
                                        new ArrayDelegateTask(
                                                "Remove empty nodes from config.",
                                                new RemoveNodeWoChildren(
                                                        "Remove empty itemTypes node.",
                                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activate/params/itemTypes"),
                                                new RemoveNodeWoChildren(
                                                        "Remove empty params node.",
                                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activate/params"))),
                                new NodeExistsDelegateTask(
                                        "Check if itemTypes node exist.",
                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activateRecursive/params/itemTypes",
                                        new ArrayDelegateTask(
                                                "Remove empty nodes from config.",
                                                new RemoveNodeWoChildren(
                                                        "Remove empty itemTypes node.",
                                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activateRecursive/params/itemTypes"),
                                                new RemoveNodeWoChildren(
                                                        "Remove empty params node.",
                                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/activateRecursive/params"))),
                                new RemoveImproperNodesFromVersionWorkspaceTask("segments", "mgnl:segment")))
                        .addTask(new AddTraitIdToTraitVotersTask("/", "segments","mgnl:segment","voters"))
        );

        // The existence check wraps the removal, so installations where the activateRecursive
        // action bar item is already gone skip it.
        register(
                DeltaBuilder.update("1.2.7", "")
                        .addTask(new NodeExistsDelegateTask(
                                "",
                                "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actionbar/sections/segment/groups/activationActions/items/activateRecursive",
                                new RemoveNodeTask("Remove publish incl subnodes action from segment",
                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actionbar/sections/segment/groups/activationActions/items/activateRecursive")))
        );
        // Sub-segment creation is turned off in two guarded steps. The segment entry is dropped
        // from the addSegment availability node types, and the workbench drop constraint is
        // switched from OnlyNodesDropConstraint to SegmentDropConstraint. Each step runs only when
        // its property exists, and a warning then asks users to flatten existing sub-segments. The
        // second task removes the legacy path and fieldClass properties without an existence
        // check.
        register(
                DeltaBuilder.update("1.4.1", "")
                        .addTask(new ArrayDelegateTask(
                                "Disable creating of subsegments.",
                                new PropertyExistsDelegateTask(
                                        "",
                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/addSegment/availability/nodeTypes",
                                        "segment",
                                        new RemovePropertyTask("Remove segment nodetype from addSegment action availability",
                                                "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/actions/addSegment/availability/nodeTypes",
                                                "segment")
                                ),
                                new PropertyExistsDelegateTask(
                                        "",
                                        "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/workbench",
                                        "dropConstraintClass",
                                        new CheckAndModifyPropertyValueTask(
                                                "/modules/personalization-segmentation-app/apps/segmentation/subApps/browser/workbench",
                                                "dropConstraintClass",
                                                OnlyNodesDropConstraint.class.getName(),
                                                SegmentDropConstraint.class.getName()
                                        )
                                ),
                                new WarnTask("Warn about disabling sub-segments creation.", "Creating sub-segments in segmentation app is not allowed anymore. If you have sub-segments, we recommend to reorganize segments into a flat structure or use folders.")
                        ))
                        .addTask(
                                new ArrayDelegateTask("Remove legacy 'path' & 'fieldClass' properties",
                                    new RemovePropertyTask("",
                                            "/modules/personalization-segmentation-app/apps/segmentation/chooseDialog/field",
                                            "path"
                                    ),
                                    new RemovePropertyTask("",
                                        "/modules/personalization-segmentation-app/fieldTypes/segmentationMultiField",
                                        "fieldClass"
                                    )
                                )
                        )
        );
    }

    /**
     * Reorders the segments field in the chooseAudience dialog, so that it stands before the ruleSet field.
     * This is only done on fresh installations.
     */
    @Override
    protected List<Task> getExtraInstallTasks(InstallContext installContext) {
        List<Task> tasks = new ArrayList<>();
        // Starts from the default extra install tasks, so they come before the reordering added
        // here.
        tasks.addAll(super.getExtraInstallTasks(installContext));

        // Works in the config workspace and moves the segments field in front of its mgnl-ruleSet
        // sibling, so it stands before ruleSet in the dialog.
        tasks.add(new OrderNodeBeforeTask(
                "Order segments field",
                "This task reorders the segments field within the chooseAudience dialog, so that it stands between variantTitle and ruleSet.",
                RepositoryConstants.CONFIG,
                CHOOSEAUDIENCE_DIALOG_FIELDS + "/" + SEGMENTS_FIELD,
                "mgnl-ruleSet"
        ));

        return tasks;
    }
}
