/*
 * Migration task that runs a JCR-SQL2 query for mgnl:hasVariant in the website workspace. For each
 * matching node that is a component and has a child named variants, it changes that child's
 * primary type to the component variants node type. doExecute runs its own search with the same
 * query the QueryTask constructor receives and hands each result to operateOnNode.
 */
package info.magnolia.personalization.setup;

import info.magnolia.cms.util.QueryUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.QueryTask;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.personalization.variant.ComponentVariantManager;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Changes node type for all variants parent nodes.
*/
public class MigrateComponentVariantParentNodesTypeTask extends QueryTask {

    private static Logger log = LoggerFactory.getLogger(MigrateComponentVariantParentNodesTypeTask.class);

    private static final String QUERY = String.format("SELECT * FROM [%s]", "mgnl:hasVariant");

    public MigrateComponentVariantParentNodesTypeTask() {
        super(
                "Change component variants parent node node type",
                String.format("Change {%s} to {%s}", "mgnl:variants", ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE),
                "website",
                QUERY
        );
    }

    @Override
    protected void doExecute(final InstallContext installContext) throws RepositoryException, TaskExecutionException {

        // Results are consumed one at a time; each node is handled on its own before the next is
        // fetched.
        final NodeIterator nodeIterator = QueryUtil.search("website", QUERY, "JCR-SQL2");
        while (nodeIterator.hasNext()) {
            operateOnNode(installContext, nodeIterator.nextNode());
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            // Pages or other types returned by the query are left alone, as are components that
            // lack a variants child.
            if ("mgnl:component".equals(node.getPrimaryNodeType().getName()) && node.hasNode("variants")) {
                node.getNode("variants").setPrimaryType(ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE);
            }
        } catch (RepositoryException e) {
            // Errors are logged and reported for that node only, so one failure does not stop the
            // loop in doExecute.
            log.error("Failed to change primary node type from {} to {} of {}", "mgnl:variants", ComponentVariantManager.COMPONENT_VARIANTS_NODE_TYPE, node, e);
            installContext.error("Failed to change primary node type of " + node, e);
        }
    }
}
