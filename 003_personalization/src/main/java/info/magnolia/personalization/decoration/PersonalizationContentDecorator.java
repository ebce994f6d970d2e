package info.magnolia.personalization.decoration;

import info.magnolia.context.WebContext;
import info.magnolia.jcr.decoration.ContentDecorator;
import info.magnolia.objectfactory.ComponentProvider;
import info.magnolia.personalization.trait.TraitCollector;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantMapping;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.jcr.Node;

/**
 * Content decorator of a delivery: each node read through it shows as the variant served to this visitor,
 * or, in the editor, as the variant chosen for the editor.
 */
public class PersonalizationContentDecorator implements ContentDecorator {

    private final ComponentProvider componentProvider;
    private final VariantMapping variantMapping;
    private final EditorVariantResolver editorVariantResolver;
    private final Provider<TraitCollector> traitCollectorProvider;
    private final Provider<WebContext> webContextProvider;

    @Inject
    public PersonalizationContentDecorator(ComponentProvider componentProvider, VariantMapping variantMapping, EditorVariantResolver editorVariantResolver, Provider<TraitCollector> traitCollectorProvider, Provider<WebContext> webContextProvider) {
        this.componentProvider = componentProvider;
        this.variantMapping = variantMapping;
        this.editorVariantResolver = editorVariantResolver;
        this.traitCollectorProvider = traitCollectorProvider;
        this.webContextProvider = webContextProvider;
    }

    /**
     * Wraps the node in the configured {@link PersonalizationNodeWrapper} type; a node already wrapped stays as it is.
     */
    @Override
    public Node wrapNode(Node node) {
        if (node instanceof PersonalizationNodeWrapper) {
            return node;
        }
        return componentProvider.newInstance(PersonalizationNodeWrapper.class, node, this, variantMapping, editorVariantResolver, traitCollectorProvider.get(), webContextProvider.get());
    }
}
