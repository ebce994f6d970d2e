/* Stand-in for the host CMS API (not the real host): renames a node, keeping its place among its siblings. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class RenameNodeTask extends AbstractRepositoryTask {

    private final String workspace;
    private final String parentPath;
    private final String oldName;
    private final String newName;
    private final boolean overwrite;

    public RenameNodeTask(String name, String workspace, String parentPath, String oldName, String newName, boolean overwrite) {
        super(name, name);
        this.workspace = workspace;
        this.parentPath = parentPath.replaceFirst("/*$", "/");
        this.oldName = oldName;
        this.newName = newName;
        this.overwrite = overwrite;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getJCRSession(workspace);
        if (!session.nodeExists(parentPath + oldName)) {
            return;
        }
        Node parent = session.getNode(parentPath + oldName).getParent();
        if (parent.hasNode(newName)) {
            if (!overwrite) {
                return;
            }
            parent.getNode(newName).remove();
        }
        List<String> names = OrderNodeAfterTask.childNames(parent);
        int next = names.indexOf(oldName) + 1;
        session.move(parentPath + oldName, parentPath + newName);
        if (next < names.size()) {
            parent.orderBefore(newName, names.get(next));
        }
    }
}
