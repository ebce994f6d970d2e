/* Stand-in for the host CMS API (not the real host): gives every deactivate action below a config path an "is published" availability rule. */
package info.magnolia.ui.framework.setup;

import info.magnolia.jcr.util.PropertyUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.repository.RepositoryConstants;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;

/**
 * A deactivate action is a node below an "actions" node whose name or "class" property mentions deactivation.
 * It gets availability/rules/isPublished with implementationClass set, unless that node exists.
 */
public class AddIsPublishedRuleToAllDeactivateActionsTask extends NodeVisitorTask {

    public static final String RULE_CLASS = "info.magnolia.ui.framework.availability.IsPublishedRule";

    public AddIsPublishedRuleToAllDeactivateActionsTask(String description, String path) {
        super("Add isPublished rule to deactivate actions", description, RepositoryConstants.CONFIG,
                path.length() > 1 ? StringUtils.removeEnd(path, "/") : path);
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            return node.getDepth() > 1 && "actions".equals(node.getParent().getName())
                    && (StringUtils.containsIgnoreCase(node.getName(), "deactivate")
                    || StringUtils.containsIgnoreCase(PropertyUtil.getString(node, "class", ""), "deactivat"));
        } catch (RepositoryException e) {
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            Node rules = child(child(node, "availability"), "rules");
            if (!rules.hasNode("isPublished")) {
                rules.addNode("isPublished", "mgnl:contentNode").setProperty("implementationClass", RULE_CLASS);
            }
        } catch (RepositoryException e) {
            installContext.error("Cannot add isPublished rule to " + node, e);
        }
    }

    private static Node child(Node parent, String name) throws RepositoryException {
        return parent.hasNode(name) ? parent.getNode(name) : parent.addNode(name, "mgnl:contentNode");
    }
}
