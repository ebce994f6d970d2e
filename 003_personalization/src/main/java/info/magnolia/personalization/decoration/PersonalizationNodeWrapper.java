package info.magnolia.personalization.decoration;

import info.magnolia.context.WebContext;
import info.magnolia.jcr.RuntimeRepositoryException;
import info.magnolia.jcr.wrapper.DelegateNodeWrapper;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;
import info.magnolia.personalization.variant.VariantMapping;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;

/**
 * Shows a node as the variant served in its place: to the visitor the one the registry chooses, in the editor
 * (mgnlPreview=false) the one chosen for the editor. It keeps the original's name and parent; children are
 * wrapped by the decorator, without the variants node.
 */
public class PersonalizationNodeWrapper extends DelegateNodeWrapper {

    private final Node originalNode;
    private final PersonalizationContentDecorator personalizationContentDecorator;

    @Inject
    public PersonalizationNodeWrapper(Node wrapped, PersonalizationContentDecorator personalizationContentDecorator, VariantMapping variantMapping, EditorVariantResolver variantResolver, TraitCollector traitCollector, WebContext webContext) {
        super(wrapped);
        this.originalNode = wrapped;
        this.personalizationContentDecorator = personalizationContentDecorator;
        try {
            final boolean editMode = webContext != null && Boolean.FALSE.toString().equals(webContext.getParameter("mgnlPreview"));
            setWrappedNode(editMode ? variantResolver.getVariantForEditor(wrapped) : variantMapping.getVariant(wrapped, traitCollector));
        } catch (RepositoryException e) {
            throw new RuntimeRepositoryException(e);
        }
    }

    public Node getOriginalNode() {
        return originalNode;
    }

    @Override
    public String getName() throws RepositoryException {
        return originalNode.getName();
    }

    @Override
    public Node getParent() throws RepositoryException {
        return wrapNode(originalNode.getParent());
    }

    /**
     * The path of the node served, so a page variant keeps its own.
     */
    @Override
    public String getPath() throws RepositoryException {
        return getWrappedNode().getPath();
    }

    @Override
    public NodeIterator getNodes() throws RepositoryException {
        final List<Node> children = new ArrayList<>();
        for (NodeIterator nodes = getWrappedNode().getNodes(); nodes.hasNext(); ) {
            Node child = nodes.nextNode();
            if (!VariantManager.VARIANTS_NODE_NAME.equals(child.getName()) || !getWrappedNode().isNodeType(VariantManager.HAS_VARIANT_MIXIN)) {
                children.add(child);
            }
        }
        return wrapNodeIterator(new NodeIteratorAdapter(children));
    }

    @Override
    protected Node wrapNode(Node node) {
        return personalizationContentDecorator.wrapNode(node);
    }
}
