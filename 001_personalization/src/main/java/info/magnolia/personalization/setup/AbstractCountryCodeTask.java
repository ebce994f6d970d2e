/*
 * Base class for upgrade tasks that walk a workspace from a start path and replace one country
 * code with another. It keeps the old code, the new code and the expected node type for
 * subclasses, whose nodeMatches and operateOnNode decide which nodes change and which property is
 * rewritten. The filtering predicate it supplies stops the walk from entering system or version
 * content.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.delta.NodeVisitorTask;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.predicate.Predicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic class for tasks updating country code.
 */
public abstract class AbstractCountryCodeTask extends NodeVisitorTask {

    private static final Logger log = LoggerFactory.getLogger(AbstractCountryCodeTask.class);

    /**
     * The replacement code, written into matching nodes by subclasses.
     */
    protected final String newCountryCode;
    /**
     * The code that subclasses compare against when deciding whether a node matches.
     */
    protected final String oldCountryCode;
    protected final String expectedNodeTypeName;

    public AbstractCountryCodeTask(String repositoryName, String expectedNodeTypeName, String absPath, String oldCountryCode, String newCountryCode) {
        super("Update country trait", String.format("Update values of trait country from '%s' to '%s' in workspace '%s'", oldCountryCode, newCountryCode, repositoryName), repositoryName, absPath);
        this.oldCountryCode = oldCountryCode;
        this.newCountryCode = newCountryCode;
        this.expectedNodeTypeName = expectedNodeTypeName;
    }

    @Override
    protected Predicate getFilteringPredicate() {
        // Returns a predicate that accepts only nodes whose path contains neither "jcr:system" nor
        // "mgnlVersion".
        return new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                if (object instanceof Node) {
                    Node node = (Node) object;
                    try {
                        // The test is a substring match, so a path like "/a/mgnlVersionX" is
                        // rejected too, not only a node named exactly "mgnlVersion".
                        return !(node.getPath().contains("jcr:system") || node.getPath().contains("mgnlVersion"));
                    } catch (RepositoryException e) {
                        log.error("Could not evaluate path of node {}", NodeUtil.getPathIfPossible(node), e);
                        // If the path cannot be read, the node is logged and rejected rather than
                        // failing the task.
                        return false;
                    }
                }
                // Any object that is not a Node is rejected.
                return false;
            }
        };
    }

}
