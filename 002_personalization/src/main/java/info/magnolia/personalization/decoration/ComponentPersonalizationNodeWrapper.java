/*
 * Wraps a component node for personalization so that a variant node reports its original node's
 * path and its children come back wrapped too. Both overrides treat nodes whose primary type is
 * mgnl:page differently. A page keeps the superclass getPath and getNodes. Any other node bypasses
 * the superclass getNodes and wraps its raw child iterator directly.
 */
package info.magnolia.personalization.decoration;

import info.magnolia.context.WebContext;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.personalization.variant.VariantMapping;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
* {@link PersonalizationNodeWrapper} for paragraph components.
*/
public class ComponentPersonalizationNodeWrapper extends PersonalizationNodeWrapper {
    @Inject
    public ComponentPersonalizationNodeWrapper(Node wrapped, PersonalizationContentDecorator personalizationContentDecorator, VariantMapping variantMapping, EditorVariantResolver variantResolver, TraitCollector traitCollector, WebContext webContext) {
        super(wrapped, personalizationContentDecorator, variantMapping, variantResolver, traitCollector, webContext);
    }

    /**
     * Variant nodes of components report the path of their original node.
     */
    @Override
    public String getPath() throws RepositoryException {
        // Both checks must hold: a page whose name happens to match the variant pattern still
        // reports its own path, and only non-page variant nodes are redirected to the original.
        if (VariantManager.VARIANT_NODE_NAME_PATTERN.matcher(getWrappedNode().getName()).matches() && !"mgnl:page".equals(getWrappedNode().getPrimaryNodeType().getName())) {
            // return path of mapped node
            return getOriginalNode().getPath();
        }
        return super.getPath();
    }

    @Override
    public NodeIterator getNodes() throws RepositoryException {
        if ("mgnl:page".equals(getWrappedNode().getPrimaryNodeType().getName())) {
            return super.getNodes();
        }
        // Non-page nodes take their children straight from the wrapped node and run them through
        // wrapNodeIterator, so each child is wrapped as well.
        return wrapNodeIterator(getWrappedNode().getNodes());
    }
}
