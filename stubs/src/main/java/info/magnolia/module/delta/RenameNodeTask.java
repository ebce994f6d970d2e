/* Stand-in for the host CMS API (not the real host): renames a node, keeping its place among its siblings. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

/**
 * overwrite: an existing node with the new name is replaced if true; if false the rename is skipped with a warning.
 */
public class RenameNodeTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String parentPath;
    private final String oldName;
    private final String newName;
    private final boolean overwrite;

    public RenameNodeTask(String name, String workspace, String parentPath, String oldName, String newName, boolean overwrite) {
        super(name, name);
        this.workspace = workspace;
        this.parentPath = parentPath.length() > 1 ? parentPath.replaceAll("/+$", "") : parentPath;
        this.oldName = oldName;
        this.newName = newName;
        this.overwrite = overwrite;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getJCRSession(workspace);
        if (!session.nodeExists(parentPath) || !session.getNode(parentPath).hasNode(oldName)) {
            installContext.warn("Node " + oldName + " not found below " + parentPath);
            return;
        }
        Node parent = session.getNode(parentPath);
        if (parent.hasNode(newName)) {
            if (!overwrite) {
                installContext.warn("Node " + newName + " exists below " + parentPath + ", " + oldName + " not renamed");
                return;
            }
            parent.getNode(newName).remove();
        }
        String next = null;
        NodeIterator siblings = parent.getNodes();
        while (siblings.hasNext()) {
            if (siblings.nextNode().getName().equals(oldName) && siblings.hasNext()) {
                next = siblings.nextNode().getName();
            }
        }
        String base = "/".equals(parentPath) ? "" : parentPath;
        session.move(base + "/" + oldName, base + "/" + newName);
        if (next != null) {
            parent.orderBefore(newName, next);
        }
    }
}
