/*
 * Supplies the install and update tasks for the personalization preview app module. The
 * constructor registers two version deltas: the 1.3 update renames the IsNoVariantRule node under
 * the previewAsVisitor availability to rules, and the 1.4.1 update removes a legacy form node of
 * the preview detail subapp. On a fresh install, getExtraInstallTasks adds filter ordering for the
 * preview filter and the action ordering task held in a field.
 */
package info.magnolia.personalization.setup;

import info.magnolia.module.DefaultModuleVersionHandler;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.ArrayDelegateTask;
import info.magnolia.module.delta.DeltaBuilder;
import info.magnolia.module.delta.FilterOrderingTask;
import info.magnolia.module.delta.NodeExistsDelegateTask;
import info.magnolia.module.delta.OrderNodeAfterTask;
import info.magnolia.module.delta.RemoveNodeTask;
import info.magnolia.module.delta.RenameNodeTask;
import info.magnolia.module.delta.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Module version handler for the personalization preview app module.
 *
 */
public class PreviewAppModuleVersionHandler extends DefaultModuleVersionHandler {

    protected static final String CHOOSE_AUDIENCE_ACTION_NAME = "chooseAudience";

    protected static final String PREVIEW_AS_VISITOR_ACTION_NAME = "previewAsVisitor";
    /**
     * Both action paths end with a slash so an action name can be appended directly to reach the
     * item node.
     */
    protected static final String VARIANT_ACTIONS = "/modules/pages/apps/pages/subApps/browser/actionbar/sections/pageActions/groups/variantActions/items/";
    protected static final String EDITING_FLOW_ACTIONS = "/modules/pages/apps/pages/subApps/detail/actionbar/sections/pagePreviewActions/groups/personalizationActions/items/";
    protected static final String ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY = "/modules/pages/apps/pages/subApps/browser/actions/previewAsVisitor/availability/";

    /**
     * Groups two orderings so previewAsVisitor sits right after chooseAudience, once in the
     * browser variant group and once in the detail personalization group.
     */
    private Task previewAsActionConfiguration = new ArrayDelegateTask(
            String.format("Order '%s' actions", PREVIEW_AS_VISITOR_ACTION_NAME),
            new OrderNodeAfterTask("", VARIANT_ACTIONS + PREVIEW_AS_VISITOR_ACTION_NAME, CHOOSE_AUDIENCE_ACTION_NAME),
            new OrderNodeAfterTask("", EDITING_FLOW_ACTIONS + PREVIEW_AS_VISITOR_ACTION_NAME, CHOOSE_AUDIENCE_ACTION_NAME)
    );

    public PreviewAppModuleVersionHandler() {

        // The rename is guarded by an existence check on IsNoVariantRule, so instances without
        // that node skip it.
        register(DeltaBuilder.update("1.3", "")
                .addTask(new NodeExistsDelegateTask(
                        "Correct configuration of availability of preview as visitor action.",
                        ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY + "IsNoVariantRule",
                        new RenameNodeTask("", "config", ACTIONS_PREVIEW_AS_VISITOR_AVAILABILITY, "IsNoVariantRule", "rules", false)))
        );
        register(DeltaBuilder.update("1.4.1", "")
                .addTask(new RemoveNodeTask("Remove legacy 'form' property", "/modules/personalization-preview-app/apps/preview/subApps/detail/form"))
        );
    }

    @Override
    protected List<Task> getExtraInstallTasks(final InstallContext installContext) {
        final ArrayList<Task> tasks = new ArrayList<Task>();
        // Asks for the preview filter to be ordered relative to the contentType filter in the
        // filter chain.
        tasks.add(new FilterOrderingTask("preview", new String[] { "contentType" }));
        tasks.add(previewAsActionConfiguration);
        return tasks;
    }

}
