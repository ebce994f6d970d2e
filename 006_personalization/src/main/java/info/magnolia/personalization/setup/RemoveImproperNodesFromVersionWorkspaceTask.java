package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.repository.RepositoryConstants;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes the copies of {@code nodeType} nodes that versioning put into the version workspace while the node type was
 * registered improperly; the next version of such a node is then created anew.
 */
public class RemoveImproperNodesFromVersionWorkspaceTask extends NodeVisitorTask {

    private static final Logger log = LoggerFactory.getLogger(RemoveImproperNodesFromVersionWorkspaceTask.class);

    private final String nodeType;
    private final List<String> paths = new ArrayList<>();

    public RemoveImproperNodesFromVersionWorkspaceTask(String workspace, String nodeType) {
        super("Remove improper " + nodeType + " nodes from version workspace.", "Remove copies of " + nodeType + " nodes of the " + workspace + " workspace from the version workspace.", RepositoryConstants.VERSION_STORE, "/");
        this.nodeType = nodeType;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        paths.clear();
        super.doExecute(installContext);
        // Removed after the walk, so the walk never steps into a removed node.
        Session session = installContext.getJCRSession(RepositoryConstants.VERSION_STORE);
        for (String path : paths) {
            if (session.nodeExists(path)) {
                session.getNode(path).remove();
            }
        }
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            return NodeUtil.isNodeType(node, nodeType);
        } catch (RepositoryException e) {
            log.error("Cannot check if '{}' is a '{}'.", node, nodeType, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        paths.add(NodeUtil.getPathIfPossible(node));
    }
}
