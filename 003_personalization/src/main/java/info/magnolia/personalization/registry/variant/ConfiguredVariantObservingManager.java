/*
 * Rebuilds the VariantRegistry from the repository. reload queries the website workspace for nodes
 * with the mgnl:variant mixin and converts each into a Variant bean. It then passes the whole list
 * to VariantRegistry.setVariants, which replaces everything registered before. Each Variant
 * carries its node's identifier, which the registry uses as key and RegistryVariantResolver uses
 * for lookup. A node that fails to convert is logged and left out while the others are still
 * registered. The base class receives the workspace, the root path and the mixin name.
 */
package info.magnolia.personalization.registry.variant;

import info.magnolia.cms.util.QueryUtil;
import info.magnolia.cms.util.WorkspaceObservingManager;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.personalization.RuleSet;
import info.magnolia.personalization.Variant;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the {@link VariantRegistry} in line with the mgnl:variant nodes of the website workspace.
 */
@Singleton
public class ConfiguredVariantObservingManager extends WorkspaceObservingManager {

    private static final Logger log = LoggerFactory.getLogger(ConfiguredVariantObservingManager.class);
    static final String WORKSPACE = "website";
    static final String VARIANT_MIXIN = "mgnl:variant";

    private final VariantRegistry variantRegistry;
    private final Node2BeanProcessor node2BeanProcessor;

    @Inject
    public ConfiguredVariantObservingManager(VariantRegistry variantRegistry, Node2BeanProcessor node2BeanProcessor) {
        super(WORKSPACE, "/", true, VARIANT_MIXIN);
        this.variantRegistry = variantRegistry;
        this.node2BeanProcessor = node2BeanProcessor;
    }

    @Override
    protected void reload() throws RepositoryException {
        List<Variant> variants = new ArrayList<>();
        // JCR-SQL2 selection by type name; nodes carrying the mixin match, whatever their primary
        // type.
        NodeIterator nodes = QueryUtil.search(WORKSPACE, "SELECT * FROM [" + VARIANT_MIXIN + "]");
        while (nodes.hasNext()) {
            Node node = nodes.nextNode();
            // Catching per node keeps one unreadable rule set or property from emptying the whole
            // registry.
            try {
                variants.add(toVariant(node));
            } catch (Exception e) {
                log.error("Unable to register variant [{}]", node.getPath(), e);
            }
        }
        // Also called with an empty list, which clears every registered variant.
        variantRegistry.setVariants(variants);
    }

    private Variant toVariant(Node node) throws Exception {
        Variant variant = new Variant();
        // Identifier and workspace become the item id; getItemId().getUuid() later yields the
        // registry key.
        variant.setItemId(new JcrItemId(node.getIdentifier(), WORKSPACE));
        if (node.hasNode("mgnl:ruleSet")) {
            // Optional child node turned into a RuleSet bean; without that child the rule set is
            // left unset.
            variant.setRuleSet((RuleSet) node2BeanProcessor.toBean(node.getNode("mgnl:ruleSet"), RuleSet.class));
        }
        if (node.hasProperty("mgnl:assignedSegments")) {
            List<String> segments = new ArrayList<>();
            // Accepts both a multi-valued and a single-valued property; a single value such as
            // "seg-a" becomes the one-element array ["seg-a"].
            if (node.getProperty("mgnl:assignedSegments").isMultiple()) {
                for (Value value : node.getProperty("mgnl:assignedSegments").getValues()) {
                    segments.add(value.getString());
                }
            } else {
                segments.add(node.getProperty("mgnl:assignedSegments").getString());
            }
            variant.setSegments(segments.toArray(new String[0]));
        }
        return variant;
    }
}
