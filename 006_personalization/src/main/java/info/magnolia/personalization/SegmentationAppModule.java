/*
 * Ties the injected segment observing manager to the module lifecycle and holds the workspace,
 * node type and label property names that the other segmentation classes share. The manager is
 * started only when the start context reports phase 1 and stopped only when the stop context
 * reports phase 3, so calls in any other phase leave its state unchanged.
 */
package info.magnolia.personalization;

import info.magnolia.module.ModuleLifecycle;
import info.magnolia.module.ModuleLifecycleContext;
import info.magnolia.personalization.registry.segment.ConfiguredSegmentObservingManager;

import javax.inject.Inject;

@SuppressWarnings({ "javadoc", "unused" })
public class SegmentationAppModule implements ModuleLifecycle {

    // Workspace that the converter, the observing manager's query and its base-class registration
    // all read, so they stay pointed at the same place.
    public static final String SEGMENTS_WORKSPACE = "segments";
    public static final String SEGMENTS_NODETYPE = "mgnl:segment";
    public static final String SEGMENT_LABEL_PROPERTY = "label";

    private final ConfiguredSegmentObservingManager configuredSegmentObservingManager;

    @Inject
    public SegmentationAppModule(ConfiguredSegmentObservingManager configuredSegmentObservingManager) {
        this.configuredSegmentObservingManager = configuredSegmentObservingManager;
    }

    @Override
    public void start(ModuleLifecycleContext moduleLifecycleContext) {
        // Any other phase passes through without starting, so a second start call in another phase
        // cannot start the manager twice.
        if (moduleLifecycleContext.getPhase() == 1) {
            configuredSegmentObservingManager.start();
        }
    }

    @Override
    public void stop(ModuleLifecycleContext moduleLifecycleContext) {
        // It keeps observing across a module restart and stops at system shutdown (phase 3).
        if (moduleLifecycleContext.getPhase() == 3) {
            configuredSegmentObservingManager.stop();
        }
    }
}
