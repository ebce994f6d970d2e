/* Stand-in for the host CMS API (not the real host): moves a config node right after a named sibling. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class OrderNodeAfterTask extends AbstractRepositoryTask {

    private final String path;
    private final String siblingName;

    public OrderNodeAfterTask(String name, String path, String siblingName) {
        super(name, name);
        this.path = path;
        this.siblingName = siblingName;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException {
        Session session = installContext.getConfigJCRSession();
        if (!session.nodeExists(path) || !session.getNode(path).getParent().hasNode(siblingName)) {
            installContext.warn("Cannot order " + path + " after " + siblingName + ": node not found");
            return;
        }
        Node node = session.getNode(path);
        orderAfter(node.getParent(), node.getName(), siblingName);
    }

    /**
     * Moves child name to right after child sibling of parent.
     */
    static void orderAfter(Node parent, String name, String sibling) throws RepositoryException {
        String next = null;
        boolean afterSibling = false;
        for (javax.jcr.NodeIterator it = parent.getNodes(); it.hasNext() && next == null; ) {
            String current = it.nextNode().getName();
            if (afterSibling && !current.equals(name)) {
                next = current;
            }
            afterSibling |= current.equals(sibling);
        }
        parent.orderBefore(name, next);
    }
}
