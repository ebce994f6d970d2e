/*
 * Walks the personas workspace from the root and turns each persona's multi-valued visitor
 * property into a single visitor status string, reporting every change to the install context. The
 * base NodeVisitorTask drives the walk and calls nodeMatches and then operateOnNode for each node.
 * The isFirstMessageAdded flag is shared by those calls and doExecute. It makes the heading
 * message appear once, before the first migrated node, and it decides whether doExecute adds a
 * closing "*" line after the walk.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.personalization.visitor.Visitor;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task checks property {@value #VISITOR} for mgnl:persona nodes in workspace {@code personas}.
 * If the property is multi-valued then task transforms it to single-valued property and adjust values
 * in following way:
 * <ul>
 *     <li>logged_in -&gt; LOGGED_IN</li>
 *     <li>registered -&gt; RETURNING</li>
 *     <li>new -&gt; NEW</li>
 * </ul>
 */
public class MigratePersonasVisitorPropertiesTask extends NodeVisitorTask {

    static final String VISITOR = "visitor";
    private static final Logger log = LoggerFactory.getLogger(MigratePersonasVisitorPropertiesTask.class);

    /**
     * Set by operateOnNode when the first multi-valued property is found; doExecute reads it after
     * the walk.
     */
    private boolean isFirstMessageAdded = false;

    public MigratePersonasVisitorPropertiesTask() {
        super("Migrate visitor properties in personas workspace.", "Migrate visitor trait values.", "personas", "/");
    }

    @Override
    protected void doExecute(final InstallContext installContext) throws RepositoryException, TaskExecutionException {
        // The walk runs first, so by the time the flag is checked it shows whether any node was
        // migrated.
        super.doExecute(installContext);
        if (isFirstMessageAdded) {
            installContext.info("*");
        }
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // Only persona nodes that already carry a visitor property are handed to
            // operateOnNode.
            return NodeUtil.isNodeType(node, "mgnl:persona") &&
                    node.hasProperty(VISITOR);
        } catch (RepositoryException e) {
            log.error("Cannot check if '{}' is a '{}'.", node, "mgnl:persona", e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            final Property visitorProperty = node.getProperty(VISITOR);
            // Single-valued properties count as already migrated; they are left alone and nothing
            // is logged for them.
            if (visitorProperty.isMultiple()) {
                if (!isFirstMessageAdded) {
                    // The heading is logged once, just before the first migrated node's line.
                    installContext.info(String.format("These visitor trait values in '%s' workspace were migrated:", "personas"));
                    isFirstMessageAdded = true;
                }
                StringBuilder message = new StringBuilder();
                message.append("'" + node.getName() + "' '");
                List<String> values = new ArrayList<>();
                // The values are gathered as strings so the known values can be tested with
                // contains.
                for (final Value value : visitorProperty.getValues()) {
                    values.add(value.getString());
                }
                message.append(values.toString() + "' -> '");
                // The order of the checks sets precedence: logged_in beats registered, which beats
                // new. For example, [new, logged_in] becomes LOGGED_IN. If none is present, such
                // as [foo], the property stays multi-valued and the logged line ends with "' -> '"
                // and no target.
                if (values.contains("logged_in")) {
                    // In JCR a multi-valued property cannot be overwritten with a single value, so
                    // it is removed before setProperty writes the new one.
                    visitorProperty.remove();
                    node.setProperty(VISITOR, Visitor.Status.LOGGED_IN.toString());
                    message.append(Visitor.Status.LOGGED_IN + "'");
                } else if (values.contains("registered")) {
                    visitorProperty.remove();
                    node.setProperty(VISITOR, Visitor.Status.RETURNING.toString());
                    message.append(Visitor.Status.RETURNING + "'");
                } else if (values.contains("new")) {
                    visitorProperty.remove();
                    node.setProperty(VISITOR, Visitor.Status.NEW.toString());
                    message.append(Visitor.Status.NEW + "'");
                }
                // Example of a logged line: 'p1' '[registered, new]' -> 'RETURNING'.
                installContext.info(message.toString());
            }
        } catch (RepositoryException e) {
            // A repository error is logged for this node only and does not abort the task.
            log.error("Cannot migrate visitor property for node {}.", node, e);
        }
    }
}
