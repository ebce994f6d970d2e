/* Stand-in for the host CMS API (not the real host): finds the template definition a node is rendered with. */
package info.magnolia.rendering.template.assignment;

import info.magnolia.config.registry.Registry;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.registry.RegistrationException;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

@Singleton
public class TemplateDefinitionAssignment {

    private final TemplateDefinitionRegistry registry;

    @Inject
    public TemplateDefinitionAssignment(TemplateDefinitionRegistry registry) {
        this.registry = registry;
    }

    /** The definition registered under the node's mgnl:template. */
    public TemplateDefinition getAssignedTemplateDefinition(Node node) throws RegistrationException {
        try {
            return registry.getProvider(NodeTypes.Renderable.getTemplate(node)).get();
        } catch (RepositoryException | Registry.NoSuchDefinitionException e) {
            throw new RegistrationException("No template definition for the node", e);
        }
    }
}
