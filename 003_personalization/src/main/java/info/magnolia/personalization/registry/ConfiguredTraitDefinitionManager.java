/*
 * Collects trait definitions from the config workspace on each reload. For every module node under
 * /modules that has a traits child, each child of it is mapped to a TraitDefinition with
 * Node2Bean; a definition without a name takes its node's name. The complete new list then
 * replaces the registry's definitions in one call. A repository error is logged and whatever was
 * collected so far is still registered. A node that fails to map is logged and skipped.
 */
package info.magnolia.personalization.registry;

import info.magnolia.cms.util.WorkspaceObservingManager;
import info.magnolia.context.MgnlContext;
import info.magnolia.jcr.node2bean.Node2BeanProcessor;
import info.magnolia.jcr.util.NodeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the trait definitions configured under /modules/*&#47;traits in the config workspace, on start and
 * again after each change in the modules' config.
 */
@Singleton
public class ConfiguredTraitDefinitionManager extends WorkspaceObservingManager {

    private static final Logger log = LoggerFactory.getLogger(ConfiguredTraitDefinitionManager.class);

    private final TraitDefinitionRegistry registry;
    private final Node2BeanProcessor node2BeanProcessor;

    @Inject
    public ConfiguredTraitDefinitionManager(TraitDefinitionRegistry registry, Node2BeanProcessor node2BeanProcessor) {
        // Observes the config workspace under /modules, so edits to any module's config can
        // trigger a reload.
        super("config", "/modules", true);
        this.registry = registry;
        this.node2BeanProcessor = node2BeanProcessor;
    }

    @Override
    protected void reload() {
        // A new list is built on each reload, so definitions removed from config disappear from
        // the registry.
        List<TraitDefinition> definitions = new ArrayList<>();
        try {
            Session session = MgnlContext.getJCRSession("config");
            if (session.nodeExists("/modules")) {
                for (Node module : NodeUtil.getNodes(session.getNode("/modules"))) {
                    if (module.hasNode("traits")) {
                        for (Node traitNode : NodeUtil.getNodes(module.getNode("traits"))) {
                            addDefinition(definitions, traitNode);
                        }
                    }
                }
            }
        } catch (RepositoryException e) {
            log.error("Unable to read trait definitions", e);
        }
        // Runs even after a repository error, so the registry then holds only what was read,
        // possibly nothing.
        registry.setTraitDefinitions(definitions);
    }

    private void addDefinition(List<TraitDefinition> definitions, Node traitNode) {
        try {
            TraitDefinition definition = (TraitDefinition) node2BeanProcessor.toBean(traitNode, TraitDefinition.class);
            // A trait node named "country" with no name property gets the name "country".
            if (definition.getName() == null) {
                definition.setName(traitNode.getName());
            }
            definitions.add(definition);
        } catch (Exception e) {
            // Catching here lets one broken trait node fail alone while its siblings still
            // register.
            log.error("Unable to register trait definition {}", traitNode, e);
        }
    }
}
