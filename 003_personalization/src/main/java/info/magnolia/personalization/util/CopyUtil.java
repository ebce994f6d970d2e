/*
 * Recursive deep copy used to create variants. copy adds a node of the source's primary type under
 * targetParent, then copies the source's mixins and properties and calls itself for each child.
 * Variant markers are dropped at every level: the two variant mixins, the variationOf property and
 * any child named "variants". The copy therefore carries neither the source's variants nor its
 * variant identity.
 */
package info.magnolia.personalization.util;

import info.magnolia.jcr.util.NodeUtil;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.nodetype.NodeType;

/**
 * Copies a node with its properties and children, leaving out its variants.
 */
@Singleton
public class CopyUtil {

    public Node copy(Node source, Node targetParent, String name) throws RepositoryException {
        Node copy = targetParent.addNode(name, source.getPrimaryNodeType().getName());
        // Mixins are added before properties so that properties defined by a mixin can be set on
        // the copy.
        for (NodeType mixin : source.getMixinNodeTypes()) {
            if (!VariantManager.HAS_VARIANT_MIXIN.equals(mixin.getName()) && !VariantManager.VARIANT_MIXIN.equals(mixin.getName())) {
                copy.addMixin(mixin.getName());
            }
        }
        for (PropertyIterator properties = source.getProperties(); properties.hasNext(); ) {
            Property property = properties.nextProperty();
            // Protected properties such as jcr:primaryType or jcr:uuid are maintained by the
            // repository and cannot be written.
            if (!property.getDefinition().isProtected() && !VariantManager.VARIATION_OF.equals(property.getName())) {
                // A multi-valued property must be copied through getValues, since getValue throws
                // on it; setProperty with an array keeps even a one-element property multi-valued.
                if (property.isMultiple()) {
                    copy.setProperty(property.getName(), property.getValues());
                } else {
                    copy.setProperty(property.getName(), property.getValue());
                }
            }
        }
        for (Node child : NodeUtil.getNodes(source)) {
            if (!VariantManager.VARIANTS_NODE_NAME.equals(child.getName())) {
                copy(child, copy, child.getName());
            }
        }
        return copy;
    }
}
