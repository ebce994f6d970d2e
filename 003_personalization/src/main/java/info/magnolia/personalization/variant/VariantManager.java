package info.magnolia.personalization.variant;

import java.util.List;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * Creates, lists and deletes the variants of a node. Variants live below the original's {@value #VARIANTS_NODE_NAME} child.
 */
public interface VariantManager {

    String VARIANTS_NODE_NAME = "variants";
    String HAS_VARIANT_MIXIN = "mgnl:hasVariant";
    String VARIANT_MIXIN = "mgnl:variant";
    String VARIATION_OF = "mgnl:variationOf";
    Pattern VARIANT_NODE_NAME_PATTERN = Pattern.compile("variant-\\d+");

    boolean hasVariant(Node node);

    boolean isVariant(Node node);

    List<Node> getAllVariants(Node node) throws RepositoryException;

    Node createVariant(Node node) throws RepositoryException;

    /**
     * Deletes a variant, or the whole variants node; the original loses its mixin with its last variant.
     */
    void deleteVariant(Node node) throws RepositoryException;
}
