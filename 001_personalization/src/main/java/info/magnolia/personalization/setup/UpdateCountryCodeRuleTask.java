/*
 * Rewrites country voter rules during a walk of the given workspace from the given path, skipping
 * system and version paths through the base predicate. A node matches if it has the expected type,
 * its class property names CountryVoter and its value equals the old code, such as "uk". Its value
 * is then set to the new code, such as "gb". A matching check that fails to read is logged and
 * that node skipped, while a failed write aborts with an unchecked exception.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.personalization.geoip.CountryVoter;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that updates country codes in this country trait usages (rules configured in mgnl:contentNode).
 */
public class UpdateCountryCodeRuleTask extends AbstractCountryCodeTask {

    private static final Logger log = LoggerFactory.getLogger(UpdateCountryCodeRuleTask.class);

    public UpdateCountryCodeRuleTask(String repositoryName, String expectedNodeTypeName, String absPath, String oldCountryCode, String newCountryCode) {
        super(repositoryName, expectedNodeTypeName, absPath, oldCountryCode, newCountryCode);
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // Every condition must hold, and the comparisons are exact and case-sensitive, so a
            // value of "UK" does not match "uk".
            return NodeUtil.isNodeType(node, expectedNodeTypeName) && node.hasProperty("class") && node.getProperty("class").getString().equals(CountryVoter.class.getName()) &&
                    node.hasProperty("value") && node.getProperty("value").getString().equals(oldCountryCode);
        } catch (RepositoryException e) {
            log.error("Cannot check country code for node {}", node, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            node.setProperty("value", newCountryCode);
        } catch (RepositoryException e) {
            // Unlike read errors in nodeMatches, a failed write is not swallowed; it is rethrown
            // unchecked with the node path when that can be read.
            throw new RuntimeRepositoryException(String.format("Cannot update country code for node %s", NodeUtil.getPathIfPossible(node)), e);
        }
    }
}
