/* Stand-in for the host CMS API (not the real host): gives every deactivate action below a config path an "is published" availability rule. */
package info.magnolia.ui.framework.setup;

import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.repository.RepositoryConstants;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.commons.JcrUtils;

/**
 * A deactivate action is a node below an "actions" node whose name mentions deactivation. It gets
 * availability/rules/isPublished with implementationClass set, unless that node exists.
 */
public class AddIsPublishedRuleToAllDeactivateActionsTask extends NodeVisitorTask {

    public AddIsPublishedRuleToAllDeactivateActionsTask(String description, String path) {
        super("Add isPublished rule to deactivate actions", description, RepositoryConstants.CONFIG, StringUtils.removeEnd(path, "/"));
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            return "actions".equals(node.getParent().getName()) && StringUtils.containsIgnoreCase(node.getName(), "deactivate");
        } catch (RepositoryException e) {
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            Node rules = JcrUtils.getOrAddNode(JcrUtils.getOrAddNode(node, "availability", "mgnl:contentNode"), "rules", "mgnl:contentNode");
            if (!rules.hasNode("isPublished")) {
                rules.addNode("isPublished", "mgnl:contentNode").setProperty("implementationClass", "info.magnolia.ui.framework.availability.IsPublishedRule");
            }
        } catch (RepositoryException e) {
            installContext.error("Cannot add isPublished rule to " + node, e);
        }
    }
}
