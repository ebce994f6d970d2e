/*
 * Adds variant information to a component's page editor markup. After the superclass writes its
 * attributes, setPageEditorAttributes finds the stored node behind any personalization wrapper.
 * When that node has variants, it adds three attributes: the variant names, their display titles,
 * and the variant the editor currently selects. Components without variants get no extra
 * attributes, and repository errors are logged instead of failing the render.
 */
package info.magnolia.personalization.templating;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.WebContext;
import info.magnolia.i18nsystem.I18nizer;
import info.magnolia.i18nsystem.SimpleTranslator;
import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.personalization.decoration.PersonalizationNodeWrapper;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.engine.RenderException;
import info.magnolia.rendering.engine.RenderingEngine;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;
import info.magnolia.templating.elements.ComponentElement;
import info.magnolia.templating.elements.MarkupHelper;

import java.io.IOException;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersonalizedComponentElement extends ComponentElement {

    private static final Logger log = LoggerFactory.getLogger(PersonalizedComponentElement.class);

    /**
     * Attribute names read by the page editor, visible within the package.
     */
    static final String ATTRIBUTE_VARIANTS = "variants";
    static final String ATTRIBUTE_VARIANT_TITLES = "variantTitles";
    static final String ATTRIBUTE_SELECTED_VARIANT = "selectedVariant";

    private final SimpleTranslator simpleTranslator;
    private final VariantManager variantManager;
    private final EditorVariantResolver editorVariantResolver;

    @Inject
    public PersonalizedComponentElement(ServerConfiguration server, RenderingContext renderingContext, RenderingEngine renderingEngine, TemplateDefinitionAssignment templateDefinitionAssignment, I18nizer i18nizer, WebContext webContext, SimpleTranslator simpleTranslator, VariantManager variantManager, EditorVariantResolver variantResolver) {
        super(server, renderingContext, renderingEngine, templateDefinitionAssignment, i18nizer, webContext);
        this.simpleTranslator = simpleTranslator;
        this.variantManager = variantManager;
        this.editorVariantResolver = variantResolver;
    }

    @Override
    protected void setPageEditorAttributes(MarkupHelper helper, Node node) throws IOException, RenderException {
        // Superclass attributes are written first, so the variant attributes are added to its
        // markup.
        super.setPageEditorAttributes(helper, node);

        try {
            // Variant lookups use the unwrapped original, not the node being rendered, which may
            // be a wrapped variant.
            final Node originalNode = getOriginalNode(node);
            final String[] variants = getVariants(originalNode);
            // A null result means the component has no variants; index 0 holds the names list and
            // index 1 the titles list.
            if (variants != null) {
                helper.attribute(ATTRIBUTE_VARIANTS, variants[0]);
                helper.attribute(ATTRIBUTE_VARIANT_TITLES, variants[1]);
                helper.attribute(ATTRIBUTE_SELECTED_VARIANT, getSelectedVariant(originalNode));
            }
        } catch (RepositoryException e) {
            log.error(e.getMessage(), e);
        }
    }

    private Node getOriginalNode(Node node) throws RepositoryException {
        // check if the current wb node has an wrapper above to replace the node correctly
        return NodeUtil.deepUnwrap(node.getParent(), PersonalizationNodeWrapper.class).getNode(node.getName());
    }

    private String getSelectedVariant(Node node) throws RepositoryException {
        // Only the name of the resolver's chosen variant is emitted, matching an entry in the
        // names list.
        return this.editorVariantResolver.getVariantForEditor(node).getName();
    }

    /**
     * Returns two comma-separated lists in matching order, names first and titles second, each
     * ending in a comma. Example: variants v0 and v1, with v1 titled "A,B", give "original,v0,v1,"
     * and "<original label>,v0,A&#44;B,".
     */
    private String[] getVariants(Node node) throws RepositoryException {
        if (this.variantManager.hasVariant(node)) {
            final StringBuilder variants = new StringBuilder();
            final StringBuilder variantTitles = new StringBuilder();
            // Names and titles are appended in lockstep, so entry n in one list belongs to entry n
            // in the other. The original always comes first.
            variants.append("original").append(",");
            variantTitles.append(simpleTranslator.translate("personalization-integration.originalNode.label"));
            // A hidden original keeps the name "original" but gets a translated suffix on its
            // title.
            if (node.hasProperty("mgnl:hideOriginal") && node.getProperty("mgnl:hideOriginal").getBoolean()) {
                variantTitles.append(" - ").append(simpleTranslator.translate("personalization-integration.originalNode.hidden"));
            }
            variantTitles.append(",");
            for (Node variant : this.variantManager.getAllVariants(node)) {
                variants.append(variant.getName());
                variants.append(",");

                String title;
                if (variant.hasProperty("mgnl:variantTitle")) {
                    title = variant.getProperty("mgnl:variantTitle").getString();
                    title = title.replace(",", "&#44;"); // escape `,`
                } else {
                    // Variants without mgnl:variantTitle show their node name as the title.
                    title = variant.getName();
                }
                variantTitles.append(title).append(",");
            }
            return new String[]{variants.toString(), variantTitles.toString()};
        } else {
            return null;
        }
    }
}
