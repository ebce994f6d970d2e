/*
 * Install task that sets a traitId on voter nodes whose class name matches a configured trait.
 * doExecute first gathers the names of all nodes under a traits child of each module in config,
 * then calls the NodeVisitorTask walk, which checks each node with nodeMatches and hands matches
 * to operateOnNode. For each node of the parent type, the children of type mgnl:contentNode under
 * its voters path are examined. Voters that already carry a traitId, lack a class, or derive a
 * name that no trait has are left unchanged.
 */
package info.magnolia.personalization.setup;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.module.InstallContext;
import info.magnolia.module.delta.NodeVisitorTask;
import info.magnolia.module.delta.TaskExecutionException;

import java.util.HashSet;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds a {@value #TRAIT_ID} property to trait voters that lack it. The trait id is the name of the configured trait
 * (/modules/*&#47;traits/&lt;name&gt; in config) that the voter class is named after, e.g. CountryVoter -&gt; country;
 * voters of other classes stay as they are.
 */
public class AddTraitIdToTraitVotersTask extends NodeVisitorTask {

    static final String TRAIT_ID = "traitId";

    private static final Logger log = LoggerFactory.getLogger(AddTraitIdToTraitVotersTask.class);

    /**
     * Node type whose voters are examined; nodes of other types are walked past.
     */
    private final String parentNodeType;
    /**
     * Path, relative to each matching node, of the node holding the voters; matching nodes without
     * it are skipped.
     */
    private final String votersRelativePath;
    /**
     * Trait names from config, rebuilt by each doExecute before the walk; operateOnNode only sees
     * names gathered in the same run.
     */
    private final Set<String> traitNames = new HashSet<>();

    public AddTraitIdToTraitVotersTask(String absPath, String workspace, String parentNodeType, String votersRelativePath) {
        // The workspace and absPath go to NodeVisitorTask and set where the walk happens.
        super("Add trait id to trait voters in " + workspace + " workspace.", "Add trait id property to trait voters.", workspace, absPath);
        this.parentNodeType = parentNodeType;
        this.votersRelativePath = votersRelativePath;
    }

    @Override
    protected void doExecute(InstallContext installContext) throws RepositoryException, TaskExecutionException {
        // Cleared first so a reused task instance keeps no names from an earlier run.
        traitNames.clear();
        Session config = installContext.getConfigJCRSession();
        // Without /modules no names are gathered, so no voter gets a traitId.
        if (config.nodeExists("/modules")) {
            for (Node module : NodeUtil.getNodes(config.getNode("/modules"))) {
                if (module.hasNode("traits")) {
                    for (Node trait : NodeUtil.getNodes(module.getNode("traits"))) {
                        traitNames.add(trait.getName());
                    }
                }
            }
        }
        // The walk runs only after traitNames is complete, since operateOnNode looks names up in
        // it.
        super.doExecute(installContext);
    }

    @Override
    protected boolean nodeMatches(Node node) {
        try {
            // A failed type check is logged and treated as no match, so the walk goes on.
            return NodeUtil.isNodeType(node, parentNodeType);
        } catch (RepositoryException e) {
            log.error("Cannot check if '{}' is a '{}'.", node, parentNodeType, e);
            return false;
        }
    }

    @Override
    protected void operateOnNode(InstallContext installContext, Node node) {
        try {
            if (!node.hasNode(votersRelativePath)) {
                return;
            }
            // Only direct children of type mgnl:contentNode count as voters.
            for (Node voter : NodeUtil.getNodes(node.getNode(votersRelativePath), "mgnl:contentNode")) {
                // An existing traitId is never overwritten.
                if (voter.hasProperty(TRAIT_ID) || !voter.hasProperty("class")) {
                    continue;
                }
                // The leading dot makes the result the simple name with or without a package: both
                // a.b.CountryVoter and CountryVoter give CountryVoter.
                String simpleName = StringUtils.substringAfterLast("." + voter.getProperty("class").getString(), ".");
                // CountryVoter gives Country, then country; a name without the Voter suffix is
                // only uncapitalized, so Foo gives foo.
                String traitId = StringUtils.uncapitalize(StringUtils.removeEnd(simpleName, "Voter"));
                // a.b.OtherVoter gives other, and with no trait named other that voter stays
                // without a traitId.
                if (traitNames.contains(traitId)) {
                    voter.setProperty(TRAIT_ID, traitId);
                }
            }
        } catch (RepositoryException e) {
            // A failure skips the remaining voters of this node only, because the exception is
            // caught here and the method returns normally.
            log.error("Cannot add trait id to voters of node {}.", node, e);
        }
    }
}
