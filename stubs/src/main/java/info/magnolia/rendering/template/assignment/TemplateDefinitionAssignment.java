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

    /**
     * The definition registered under the node's mgnl:template.
     */
    public TemplateDefinition getAssignedTemplateDefinition(Node node) throws RegistrationException {
        String templateId;
        try {
            templateId = NodeTypes.Renderable.getTemplate(node);
        } catch (RepositoryException e) {
            throw new RegistrationException("Cannot read the template of a node", e);
        }
        try {
            return registry.getProvider(templateId).get();
        } catch (Registry.NoSuchDefinitionException | Registry.InvalidDefinitionException e) {
            throw new RegistrationException("No template definition [" + templateId + "]", e);
        }
    }
}
