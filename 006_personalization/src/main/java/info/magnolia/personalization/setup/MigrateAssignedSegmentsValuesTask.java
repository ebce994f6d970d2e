/*
 * Walks the website workspace from a given path and rewrites the mgnl:assignedSegments values of
 * page variants into segment identifiers. Only nodes that are pages carrying the mgnl:variant
 * mixin are changed. On each of them, values that already begin with "segments" are kept, and
 * every other value is replaced by an identifier generated from "segments" and the old value.
 * Repository errors are logged per node and are not rethrown.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.personalization.SegmentIdentifierGenerator;
import info.magnolia.repository.RepositoryConstants;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.ValueFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates <strong>mgnl:assignedSegments</strong> property values of page variants.
 * <p>
 * If the segment value doesn't start with the "segments" workspace, then it is an old one and will be replaced
 * by an identifier generated from the workspace and the old value.
 */
public class MigrateAssignedSegmentsValuesTask extends NodeVisitorTask {

    private static final Logger log = LoggerFactory.getLogger(MigrateAssignedSegmentsValuesTask.class);

    public MigrateAssignedSegmentsValuesTask(String absPath) {
        super("Migrate assigned segments values", "Migrate assigned segment values to new format if not yet migrated.", RepositoryConstants.WEBSITE, absPath);
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // A failed type or mixin check counts as no match, so the node is skipped instead of
            // failing the task.
            return NodeUtil.isNodeType(node, NodeTypes.Page.NAME) && NodeUtil.hasMixin(node, "mgnl:variant");
        } catch (RepositoryException e) {
            log.error("Cannot check if {} is a variant.", node, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            Session session = installContext.getJCRSession(RepositoryConstants.WEBSITE);
            ValueFactory valueFactory = session.getValueFactory();
            
            // Records whether any value was converted, which decides below whether the property is
            // written at all.
            boolean migrated = false;

            if (node.hasProperty("mgnl:assignedSegments")) {
                Property property = node.getProperty("mgnl:assignedSegments");
                // getValues needs a multi-valued property; a single-valued one throws a
                // RepositoryException, which ends in the catch below.
                Value[] oldValues = property.getValues();
                Value[] newValues = new Value[oldValues.length];
                for (int i = 0; i < newValues.length; i++) {
                    String oldValue = oldValues[i].getString();
                    // This prefix check makes the task rerunnable. A value that already starts
                    // with segments is copied as is, while any other value, such as a bare segment
                    // name, is converted.
                    if (StringUtils.startsWith(oldValue, "segments")) {
                        newValues[i] = oldValues[i];
                    } else {
                        newValues[i] = valueFactory.createValue(SegmentIdentifierGenerator.generateIdentifier("segments", oldValue));
                        migrated = true;
                    }
                }

                // The property is written only when at least one value changed, so variants that
                // are fully migrated are left untouched.
                if (migrated) {
                    property.setValue(newValues);
                }
            }
            
        } catch (RepositoryException e) {
            log.error("Cannot migrate assigned segments values for node {}.", node, e);
        }
    }
}
