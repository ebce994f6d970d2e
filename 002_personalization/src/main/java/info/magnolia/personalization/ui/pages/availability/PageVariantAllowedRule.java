package info.magnolia.personalization.ui.pages.availability;

import info.magnolia.context.Context;
import info.magnolia.personalization.ComponentPersonalizationModule;
import info.magnolia.personalization.variant.VariantManager;

import javax.inject.Inject;

/**
 * Permits new variants if nested variants are allowed, otherwise only as long as the page does not have component variants.
 * <p>
 * It extends the {@link PageHasNoComponentVariantRule} rule, and only if nested variants are allowed, this rule won't behave like the parent.
 *
 * @see ComponentPersonalizationModule
 */
public class PageVariantAllowedRule extends PageHasNoComponentVariantRule {
    private final ComponentPersonalizationModule componentPersonalizationModule;

    @Inject
    public PageVariantAllowedRule(VariantManager variantManager, Context context, ComponentPersonalizationModule componentPersonalizationModule) {
        super(variantManager, context);
        this.componentPersonalizationModule = componentPersonalizationModule;
    }

    @Override
    protected boolean isAvailableForItem(Object itemId) {
        // When nested variants are allowed, the page may get variants even if it already has
        // component variants.
        if (componentPersonalizationModule.isAllowNestedVariants()) {
            return true;
        }
        return super.isAvailableForItem(itemId);
    }
}
