/*
 * Availability rule for adding component variants. When the module allows nested variants it
 * always permits the action. Otherwise it uses the inherited check, which permits it only when the
 * closest page that is not itself a variant has no variant.
 */
package info.magnolia.personalization.ui.pages.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.ComponentPersonalizationModule;
import info.magnolia.personalization.variant.EditorVariantResolver;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;

/**
 * Permits new variants based on component personalization configuration.
 *
 * @see ComponentPersonalizationModule
 */
public class ComponentVariantAllowedRule extends ParentPageHasNoVariantRule {

    private final ComponentPersonalizationModule componentPersonalizationModule;

    @Inject
    public ComponentVariantAllowedRule(VariantManager variantManager, EditorVariantResolver editorVariantResolver, Context context, ComponentPersonalizationModule componentPersonalizationModule) {
        super(variantManager, editorVariantResolver, context);
        this.componentPersonalizationModule = componentPersonalizationModule;
    }

    @Override
    protected boolean isAvailableForItem(Object itemId) {
        // The module setting is checked first, so no repository lookup happens when nested
        // variants are allowed.
        if (componentPersonalizationModule.isAllowNestedVariants()) {
            return true;
        }
        return super.isAvailableForItem(itemId);
    }
}
