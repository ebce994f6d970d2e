/*
 * Replaces the boolean loggedIn, registered and new flags on visitor voter nodes with a single
 * ruleField that holds a visitor status, then deletes the flags. Parent nodes come from one of two
 * sources. For the website workspace root, a JCR-SQL2 query over the parent node type finds them;
 * otherwise the base class walks the tree and nodeMatches checks the type. In both cases
 * operateOnNode looks up the voters container by a relative path and migrates each child whose
 * class property names VisitorVoter. The isFirstMessageAdded flag makes the heading appear once
 * and controls the closing "*" line.
 */
package info.magnolia.personalization.setup;

import info.magnolia.cms.util.QueryUtil;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.module.delta.TaskExecutionException;
import info.magnolia.personalization.visitor.Visitor;
import info.magnolia.personalization.visitor.VisitorVoter;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task migrates the properties of visitor voters to a single {@value #RULE_FIELD} property holding a visitor status.
 * <p>
 * Current properties of voters are mapped as follows:
 * <ul>
 *     <li>loggedIn = true - LOGGED_IN</li>
 *     <li>registered = true - RETURNING</li>
 *     <li>new = true - NEW</li>
 *     <li>new = false - RETURNING</li>
 * </ul>
 * <p>
 * Fields {@code new, loggedIn} and {@code registered} will be deleted.
 * When the task runs on the root of the website workspace, the parent nodes are found by a query.
 */
public class MigrateTraitsVisitorVotersPropertiesTask extends NodeVisitorTask {

    private static final String DEFAULT_ABS_PATH = "/";
    static final String RULE_FIELD = "ruleField";

    private static final Logger log = LoggerFactory.getLogger(MigrateTraitsVisitorVotersPropertiesTask.class);

    /**
     * Path from a parent node to its voters container; it may have several segments, such as
     * "mgnl:ruleSet/voters".
     */
    private String votersRelativePath;
    /**
     * Node type used both by the query and by nodeMatches.
     */
    private String parentNodeType;
    /**
     * Kept together with workspace so doExecute can choose between the query and the base-class
     * walk.
     */
    private String absPath;
    private String workspace;

    /**
     * Set when the first non-empty migration message is logged; read once the parents have been
     * processed.
     */
    private boolean isFirstMessageAdded = false;


    public MigrateTraitsVisitorVotersPropertiesTask(String absPath, String workspace, String parentNodeType, String votersRelativePath) {
        super("Migrate assigned trait visitor voters in " + workspace + " workspace.", "Modify properties of trait visitor voters.", workspace, absPath);
        this.parentNodeType = parentNodeType;
        this.votersRelativePath = votersRelativePath;
        this.absPath = absPath;
        this.workspace = workspace;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {

        // The query is used only for the exact pair "/" and "website"; any other start path or
        // workspace uses the inherited walk.
        if (DEFAULT_ABS_PATH.equals(absPath) && "website".equals(workspace)) {
            // For example, with parentNodeType "mgnl:variant" the statement is "select * from
            // [mgnl:variant]".
            String statement = String.format("select * from [%s]", parentNodeType);
            NodeIterator nodes = QueryUtil.search(workspace, statement, "JCR-SQL2");
            while (nodes.hasNext()) {
                final Node parentNode = nodes.nextNode();
                // Query results skip nodeMatches, because the query has already limited them to
                // the parent type.
                operateOnNode(installContext, parentNode);
            }
        } else {
            super.doExecute(installContext);
        }
        // The closing "*" is added only if at least one voter produced a message.
        if (isFirstMessageAdded) {
            installContext.info("*");
        }
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // During the walk, any node of the parent type is passed on; nodes without a voters
            // child are skipped later in operateOnNode.
            return NodeUtil.isNodeType(node, parentNodeType);
        } catch (RepositoryException e) {
            log.error("Cannot check if '{}' is a '{}'.", node, parentNodeType, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            // Parents without the voters container are left unchanged.
            if (node.hasNode(votersRelativePath)) {
                Node voters = node.getNode(votersRelativePath);
                String nodePath = node.getPath();

                // If a variant title exists, it is added after the path in messages, for example
                // "/page/main/0(Variant A)"; otherwise nothing is added.
                String title = (node.hasProperty("mgnl:variantTitle") ? "(" + node.getProperty("mgnl:variantTitle").getString() + ")" : "");

                // Only direct children of type mgnl:contentNode under the voters container are
                // considered.
                for (final Node visitorVoter : NodeUtil.getNodes(voters, "mgnl:contentNode")) {
                    // The class property must equal the fully qualified VisitorVoter name exactly;
                    // other voters are not touched.
                    if (visitorVoter.hasProperty("class") &&
                            visitorVoter.getProperty("class").getString().equals(VisitorVoter.class.getName())) {
                        StringBuilder message = new StringBuilder();

                        // Precedence is loggedIn true, then registered true, then new of either
                        // value. For example, loggedIn=true with new=true gives LOGGED_IN, and
                        // loggedIn=false with new=false gives RETURNING through the new branch.
                        if (visitorVoter.hasProperty("loggedIn") && visitorVoter.getProperty("loggedIn").getBoolean()) {
                            // The message is built before removeProperties, because
                            // getVisitorTraitValues reads the flags that are about to be deleted.
                            message.append("'" + nodePath + title + "' '" + getVisitorTraitValues(visitorVoter) + "' -> '" + Visitor.Status.LOGGED_IN + "'");
                            visitorVoter.setProperty(RULE_FIELD, Visitor.Status.LOGGED_IN.toString());
                            removeProperties(visitorVoter);
                        } else if (visitorVoter.hasProperty("registered") && visitorVoter.getProperty("registered").getBoolean()) {
                            message.append("'" + nodePath + title + "' '" + getVisitorTraitValues(visitorVoter) + "' -> '" + Visitor.Status.RETURNING + "'");
                            visitorVoter.setProperty(RULE_FIELD, Visitor.Status.RETURNING.toString());
                            removeProperties(visitorVoter);
                        } else if (visitorVoter.hasProperty("new")) {
                            // This branch is reached only when loggedIn and registered are each
                            // absent or false; here new=true maps to NEW and new=false maps to
                            // RETURNING.
                            if (visitorVoter.getProperty("new").getBoolean()) {
                                message.append("'" + nodePath + title + "' '" + getVisitorTraitValues(visitorVoter) + "' -> '" + Visitor.Status.NEW + "'");
                                visitorVoter.setProperty(RULE_FIELD, Visitor.Status.NEW.toString());
                            } else {
                                message.append("'" + nodePath + title + "' '" + getVisitorTraitValues(visitorVoter) + "' -> '" + Visitor.Status.RETURNING + "'");
                                visitorVoter.setProperty(RULE_FIELD, Visitor.Status.RETURNING.toString());
                            }
                            removeProperties(visitorVoter);
                        } else {
                            // property 'new' is not set in this case
                            removeProperties(visitorVoter);
                        }
                        // The message is empty only in the final else branch. In that case no
                        // ruleField is set and no line is logged, but any false flags are still
                        // removed; for example, a voter with only loggedIn=false just loses that
                        // property.
                        if (!isFirstMessageAdded && StringUtils.isNotEmpty(message.toString())) {
                            isFirstMessageAdded = true;
                            installContext.info(String.format("These visitor trait variants in '%s' workspace were migrated:", workspace));
                            installContext.info(message.toString());
                        } else if (StringUtils.isNotEmpty(message.toString())) {
                            installContext.info(message.toString());
                        }
                    }
                }
            }
        } catch (RepositoryException e) {
            // A repository error is logged and ends processing of this parent's remaining voters
            // without aborting the task.
            log.error("Cannot migrate visitor trait voters for node {}.", node, e);
        }
    }

    /**
     * Deletes whichever of the three legacy flags are present; missing ones are skipped, so it
     * works for any mix of flags.
     */
    private void removeProperties(Node node) throws RepositoryException{
        if (node.hasProperty("loggedIn")) {
            node.getProperty("loggedIn").remove();
        }
        if (node.hasProperty("registered")) {
            node.getProperty("registered").remove();
        }
        if (node.hasProperty("new")) {
            node.getProperty("new").remove();
        }
    }

    /**
     * Builds a readable list of the legacy flags for messages. For example, loggedIn=true and
     * new=false give "loggedIn = true, new = false, ", and the trailing separator is then trimmed.
     * It returns "" for a null node or a node with no flags.
     */
    private String getVisitorTraitValues(Node node) throws RepositoryException {
        String property = "";
        if (node != null) {
            if (node.hasProperty("loggedIn")) {
                property += "loggedIn = " + node.getProperty("loggedIn").getString() + ", ";
            }
            if (node.hasProperty("new")) {
                property += "new = " + node.getProperty("new").getString() + ", ";
            }
            if (node.hasProperty("registered")) {
                property += "registered = " + node.getProperty("registered").getString();
            }
            // Only registered is appended without a separator, so a trailing ", " remains whenever
            // registered is absent; this removes it.
            property = StringUtils.removeEnd(property, ", ");
        }
        return property;
    }
}
