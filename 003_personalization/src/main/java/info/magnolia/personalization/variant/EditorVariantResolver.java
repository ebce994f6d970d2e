/*
 * Keeps the editor's variant choices in a map stored as a session-scope context attribute, keyed
 * by the original's identifier with the variant node name as value. getVariantForEditor looks up
 * the given node's identifier and returns the named child of its variants node. It falls back to
 * the node itself when nothing is chosen or the chosen variant no longer exists. The setter and
 * the remover first map a variant to its original, so choices are always recorded against the
 * original.
 */
package info.magnolia.personalization.variant;

import info.magnolia.context.Context;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Remembers, per editor session, which variant of a node the editor works on ("original" or none: the node itself).
 * A choice made on a variant (as in the variant's dialog) is its original's choice.
 */
@Singleton
public class EditorVariantResolver {

    static final String ATTRIBUTE = EditorVariantResolver.class.getName();
    static final String ORIGINAL = "original";

    private final Provider<Context> contextProvider;

    @Inject
    public EditorVariantResolver(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public Node getVariantForEditor(Node node) throws RepositoryException {
        // The lookup uses the given node's own identifier without mapping a variant to its
        // original, so callers pass the original.
        String variantName = getSelection().get(node.getIdentifier());
        // A choice that names a deleted variant falls back to the node; the stale entry stays in
        // the map.
        if (variantName != null && node.hasNode(VariantManager.VARIANTS_NODE_NAME) && node.getNode(VariantManager.VARIANTS_NODE_NAME).hasNode(variantName)) {
            return node.getNode(VariantManager.VARIANTS_NODE_NAME).getNode(variantName);
        }
        return node;
    }

    public void setVariantForEditor(Node node, String variantName) throws RepositoryException {
        // Null and "original" both clear the choice, which shows the node itself.
        if (variantName == null || ORIGINAL.equals(variantName)) {
            removeVariantForEditor(node);
        } else {
            getSelection().put(getOriginal(node).getIdentifier(), variantName);
        }
    }

    public void removeVariantForEditor(Node node) throws RepositoryException {
        getSelection().remove(getOriginal(node).getIdentifier());
    }

    /**
     * A variant lives two levels below its original (original/variants/variant-n).
     */
    private Node getOriginal(Node node) throws RepositoryException {
        // For /a/b/variants/variant-1 this returns /a/b; any node without the variant mixin is
        // taken as the original.
        return node.isNodeType(VariantManager.VARIANT_MIXIN) ? node.getParent().getParent() : node;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getSelection() {
        Context context = contextProvider.get();
        Map<String, String> selection = (Map<String, String>) context.getAttribute(ATTRIBUTE, Context.SESSION_SCOPE);
        // Created on first access, even by a read, and kept for the rest of the session.
        if (selection == null) {
            selection = new HashMap<>();
            context.setAttribute(ATTRIBUTE, selection, Context.SESSION_SCOPE);
        }
        return selection;
    }
}
