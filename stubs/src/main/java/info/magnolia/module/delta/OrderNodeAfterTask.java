/* Stand-in for the host CMS API (not the real host): moves a config node right after a named sibling. */
package info.magnolia.module.delta;

import info.magnolia.module.InstallContext;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.JcrUtils;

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
        // A missing node or sibling is skipped silently in this stub, unlike the library task,
        // which fails when the node cannot be found.
        if (session.nodeExists(path) && session.getNode(path).getParent().hasNode(siblingName)) {
            Node node = session.getNode(path);
            orderAfter(node.getParent(), node.getName(), siblingName);
        }
    }

    static void orderAfter(Node parent, String name, String sibling) throws RepositoryException {
        List<String> names = childNames(parent);
        names.remove(name);
        int next = names.indexOf(sibling) + 1;
        parent.orderBefore(name, next < names.size() ? names.get(next) : null);
    }

    static List<String> childNames(Node parent) throws RepositoryException {
        List<String> names = new ArrayList<>();
        for (Node child : JcrUtils.getChildNodes(parent)) {
            names.add(child.getName());
        }
        return names;
    }
}
