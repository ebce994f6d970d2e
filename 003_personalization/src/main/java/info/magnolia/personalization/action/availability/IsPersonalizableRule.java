/*
 * Decides whether a JCR component may be personalized by checking template definitions in two
 * stages. First, the component's own template fails the rule if it is a
 * PersonalizationTemplateDefinition whose personalizable flag is explicitly FALSE. Second, the
 * template of the node two levels up is checked. Its area definition is looked up by the area
 * node's name. Each available-component entry whose id matches the component's template id may
 * veto through its personalization permission for the current user. Everything else, including
 * lookup errors, defaults to available; only non-JCR items are unavailable.
 */
package info.magnolia.personalization.action.availability;

import info.magnolia.cms.security.operations.OperationPermissionDefinition;
import info.magnolia.config.registry.Registry;
import info.magnolia.context.Context;
import info.magnolia.jcr.util.NodeTypes;
import info.magnolia.personalization.templating.PersonalizationOperationPermissionDefinition;
import info.magnolia.personalization.templating.PersonalizationTemplateDefinition;
import info.magnolia.rendering.template.AreaDefinition;
import info.magnolia.rendering.template.ComponentAvailability;
import info.magnolia.rendering.template.TemplateDefinition;
import info.magnolia.rendering.template.registry.TemplateDefinitionRegistry;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;
import info.magnolia.ui.vaadin.integration.jcr.JcrItemId;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Availability rule that checks if given item can be personalized.
 * It checks if item is component which is allowed to be used (by templates or area) and can be personalized.
 */
public class IsPersonalizableRule extends AbstractAvailabilityRule {
    private static final Logger log = LoggerFactory.getLogger(IsPersonalizableRule.class);
    private final TemplateDefinitionRegistry templateDefinitionRegistry;
    private final Context context;
    
    @Inject
    public IsPersonalizableRule(Context context, TemplateDefinitionRegistry templateDefinitionRegistry) {
        this.templateDefinitionRegistry = templateDefinitionRegistry;
        this.context = context;
    }

    @Override
    protected boolean isAvailableForItem(Object o) {
        if (o instanceof JcrItemId) {
            JcrItemId jcrItemId = (JcrItemId) o;
            try {
                Node node = context.getJCRSession(jcrItemId.getWorkspace()).getNodeByIdentifier(jcrItemId.getUuid());
                TemplateDefinition templateDefinition = templateDefinitionRegistry.getProvider(NodeTypes.Renderable.getTemplate(node)).get();
                if (templateDefinition instanceof PersonalizationTemplateDefinition) {
                    PersonalizationTemplateDefinition personalizationTemplateDefinition = (PersonalizationTemplateDefinition) templateDefinition;
                    // Boolean.FALSE.equals treats a null flag as not forbidding, so only an
                    // explicit false stops personalization here.
                    Boolean personalizable = personalizationTemplateDefinition.getPersonalizable();
                    if (Boolean.FALSE.equals(personalizable)) {
                        return false;
                    }
                }

                Node parentArea = node.getParent();
                // The node is taken to sit inside an area, so its grandparent is the page or
                // component that owns that area.
                Node parentComponentOrPage = parentArea.getParent();
                String parentComponentOrPageTemplate = NodeTypes.Renderable.getTemplate(parentComponentOrPage);
                // With no template on the grandparent there is nothing to check against, so the
                // component passes.
                if (StringUtils.isEmpty(parentComponentOrPageTemplate)) {
                    //probably page node
                    return true;
                }
                TemplateDefinition parentComponentDefinition = templateDefinitionRegistry.getProvider(parentComponentOrPageTemplate).get();
                // Areas are matched by the area node's name; an area missing from the parent
                // definition skips the permission check and passes.
                AreaDefinition areaDefinition = parentComponentDefinition.getAreas().get(parentArea.getName());
                if (areaDefinition != null) {
                    for (ComponentAvailability componentAvailability : areaDefinition.getAvailableComponents().values()) {
                        if (StringUtils.equals(componentAvailability.getId(), templateDefinition.getId())) {
                            OperationPermissionDefinition permissionDefinition = componentAvailability.getPermissions();
                            // Only personalization-specific permissions can veto; other permission
                            // types, or none at all, leave the rule available.
                            if (permissionDefinition instanceof PersonalizationOperationPermissionDefinition) {
                                PersonalizationOperationPermissionDefinition personalizationOperationPermissionDefinition = (PersonalizationOperationPermissionDefinition) permissionDefinition;
                                if (!personalizationOperationPermissionDefinition.canPersonalize(context.getUser())) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            } catch (RepositoryException | Registry.InvalidDefinitionException | Registry.NoSuchDefinitionException e) {
                log.error(e.getMessage(), e);
                // Errors default to true, unlike the variant rules, so a failed lookup keeps the
                // action offered.
                return true;
            }
        }
        return false;
    }
}
