/*
 * Install task that builds a NodeTypeTemplate from its constructor arguments and registers it with
 * the NodeTypeManager reached through the given workspace's session. Because registerNodeType is
 * called with allowUpdate set to true, the same task serves a fresh install and a repository that
 * already has the type. In the second case the existing definition is replaced.
 */
package info.magnolia.personalization.setup;

import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.AbstractRepositoryTask;
import info.magnolia.module.delta.TaskExecutionException;

import javax.jcr.RepositoryException;
import javax.jcr.nodetype.NodeTypeManager;
import javax.jcr.nodetype.NodeTypeTemplate;

/**
 * Registers a node type in the repository of a workspace, or updates it when it exists.
 */
public class NodeTypeRegistrationTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String nodeTypeName;
    /**
     * Passed unchanged as the declared supertypes of the new type.
     */
    private final String[] supertypes;
    private final boolean isMixin;
    private final boolean orderableChildNodes;
    private final String primaryItemName;
    private final boolean queryable;

    public NodeTypeRegistrationTask(String workspace, String nodeTypeName, String[] supertypes, boolean isMixin, boolean orderableChildNodes, String primaryItemName, boolean queryable) {
        super("Register node type " + nodeTypeName, "Registers or updates node type " + nodeTypeName + " in the " + workspace + " workspace.");
        this.workspace = workspace;
        this.nodeTypeName = nodeTypeName;
        this.supertypes = supertypes;
        this.isMixin = isMixin;
        this.orderableChildNodes = orderableChildNodes;
        this.primaryItemName = primaryItemName;
        this.queryable = queryable;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        // Node types belong to the repository, not to one workspace; the workspace only selects
        // the session whose manager is used.
        NodeTypeManager manager = installContext.getJCRSession(workspace).getWorkspace().getNodeTypeManager();
        // No property or child node definitions are added, so the type has only what its
        // supertypes declare.
        NodeTypeTemplate template = manager.createNodeTypeTemplate();
        template.setName(nodeTypeName);
        template.setDeclaredSuperTypeNames(supertypes);
        template.setMixin(isMixin);
        template.setOrderableChildNodes(orderableChildNodes);
        template.setPrimaryItemName(primaryItemName);
        template.setQueryable(queryable);
        // true allows update: an existing type of this name is overwritten instead of causing an
        // error.
        manager.registerNodeType(template, true);
    }
}
