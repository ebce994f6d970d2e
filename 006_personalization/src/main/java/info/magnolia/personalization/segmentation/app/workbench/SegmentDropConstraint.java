/*
 * Limits drag-and-drop in a JCR workbench tree by passing the base JCR drop constraint the content
 * connector and the mgnl:segment node type.
 */
package info.magnolia.personalization.segmentation.app.workbench;

import info.magnolia.ui.vaadin.integration.contentconnector.ContentConnector;
import info.magnolia.ui.workbench.tree.drop.JcrContentDropConstraint;

import javax.inject.Inject;

/**
 * Extension to {@link JcrContentDropConstraint} for segment node types.
 */
public class SegmentDropConstraint extends JcrContentDropConstraint {

    @Inject
    public SegmentDropConstraint(ContentConnector contentConnector) {
        super(contentConnector, "mgnl:segment");
    }

    /**
     * Delegates to the injected constructor with a null content connector.
     */
    @Deprecated
    public SegmentDropConstraint() {
        this(null);
    }

}
