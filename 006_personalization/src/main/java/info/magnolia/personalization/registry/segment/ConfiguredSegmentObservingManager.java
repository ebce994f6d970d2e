/*
 * Keeps the segment registry in step with the segment nodes in the segments workspace. The
 * constructor hands the base observing manager the segments workspace, the root path and the
 * segment node type. Each reload queries every node of that type, wraps each one in a provider,
 * and swaps the registry contents in a single call. The identifiers returned by that call are kept
 * in registeredIds, so that the next reload removes exactly the entries that the previous one
 * added.
 */
package info.magnolia.personalization.registry.segment;

import info.magnolia.cms.util.QueryUtil;
import info.magnolia.cms.util.WorkspaceObservingManager;
import info.magnolia.personalization.SegmentIdentifierGenerator;
import info.magnolia.personalization.SegmentationAppModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ConfiguredSegmentObservingManager extends WorkspaceObservingManager {

    private static final Logger log = LoggerFactory.getLogger(ConfiguredSegmentObservingManager.class);

    /**
     * JCR-SQL2 query that selects every node of the segment node type anywhere in the workspace.
     */
    public static final String SEGMENTS_QUERY_STATEMENT = String.format("SELECT * FROM [%s]", SegmentationAppModule.SEGMENTS_NODETYPE);

    /**
     * Starts empty, so the first reload removes nothing; after that it holds whatever the registry
     * returned from the previous swap.
     */
    private Set<String> registeredIds = new HashSet<>();

    private SegmentRegistry segmentRegistry;

    @Inject
    public ConfiguredSegmentObservingManager(SegmentRegistry segmentRegistry) {
        super(SegmentationAppModule.SEGMENTS_WORKSPACE, "/", true, SegmentationAppModule.SEGMENTS_NODETYPE);
        this.segmentRegistry = segmentRegistry;
    }

    @Override
    protected void reload() throws RepositoryException {
        List<SegmentProvider> providers = new ArrayList<SegmentProvider>();
        // Nodes are rebuilt from a full query rather than from the changed node alone, so a
        // removed segment simply does not appear in the new provider list.
        NodeIterator nodeIterator = QueryUtil.search(SegmentationAppModule.SEGMENTS_WORKSPACE, SEGMENTS_QUERY_STATEMENT);
        while (nodeIterator.hasNext()) {
            Node segmentNode = nodeIterator.nextNode();
            SegmentProvider provider = createProvider(segmentNode);
            if (provider != null) {
                providers.add(provider);
            }
        }
        // Old identifiers and new providers go to the registry together, so segments deleted from
        // the workspace are dropped in the same step that adds the current ones.
        registeredIds = segmentRegistry.unregisterAndRegister(registeredIds, providers);
    }

    protected SegmentProvider createProvider(Node segmentNode) throws RepositoryException {
        // Reading the node identifier sits outside the try block, so a repository error here
        // escapes to reload instead of being logged.
        String identifier = SegmentIdentifierGenerator.generateIdentifier(getWorkspace(), segmentNode.getIdentifier());
        try {
            return new ConfiguredSegmentProvider(identifier, segmentNode);
        } catch (Exception e) {
            log.error("Unable to create segment provider for segment [" + segmentNode.getPath() + "]", e);
            return null;
        }
    }
}
