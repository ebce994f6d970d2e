/*
 * Replaces a country code held directly on content nodes, such as personas, during a walk from the
 * given path that skips system and version paths. A node matches if it has the expected type and
 * its country property equals the old code exactly, for example "uk"; operateOnNode then writes
 * the new code, for example "gb". A matching check that fails to read is logged and that node
 * skipped, while a failed write aborts through an unchecked exception.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that updates country codes in personas.
 * The {@value #COUNTRY_PROPERTY_NAME} property of matching nodes is changed from the old to the new country code.
 */
public class UpdateCountryCodeValueTask extends AbstractCountryCodeTask {

    private static final Logger log = LoggerFactory.getLogger(UpdateCountryCodeValueTask.class);

    /**
     * Name of the property that is both compared and rewritten.
     */
    protected static final String COUNTRY_PROPERTY_NAME = "country";

    public UpdateCountryCodeValueTask(String repositoryName, String expectedNodeTypeName, String absPath, String oldCountryCode, String newCountryCode) {
        super(repositoryName, expectedNodeTypeName, absPath, oldCountryCode, newCountryCode);
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // The comparison is exact and case-sensitive; nodes of other types, or without the
            // property, never match.
            return NodeUtil.isNodeType(node, expectedNodeTypeName) && node.hasProperty(COUNTRY_PROPERTY_NAME) &&
                    node.getProperty(COUNTRY_PROPERTY_NAME).getString().equals(oldCountryCode);
        } catch (RepositoryException e) {
            log.error("Cannot check country code value for node {}", node, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            node.setProperty(COUNTRY_PROPERTY_NAME, newCountryCode);
        } catch (RepositoryException e) {
            // A failed write is rethrown unchecked with the node path when that can be read,
            // rather than logged and skipped.
            throw new RuntimeRepositoryException(String.format("Cannot update country code value for node %s", NodeUtil.getPathIfPossible(node)), e);
        }
    }
}
