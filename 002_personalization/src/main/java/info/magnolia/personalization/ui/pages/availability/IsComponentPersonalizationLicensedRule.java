/*
 * Makes an action available exactly when the component personalization module reports itself
 * licensed.
 */
package info.magnolia.personalization.ui.pages.availability;

import info.magnolia.personalization.ComponentPersonalizationModule;
import info.magnolia.ui.api.availability.AbstractAvailabilityRule;

import javax.inject.Inject;

/**
 * Checks whether component personalization in the specific module is licensed or not.
 */
public class IsComponentPersonalizationLicensedRule extends AbstractAvailabilityRule {

    private final ComponentPersonalizationModule componentPersonalizationModule;

    @Inject
    public IsComponentPersonalizationLicensedRule (ComponentPersonalizationModule componentPersonalizationModule) {
        this.componentPersonalizationModule = componentPersonalizationModule;
    }

    @Override
    protected boolean isAvailableForItem(Object o) {
        // The item is ignored, so every item gets the same answer.
        return componentPersonalizationModule.isLicensed();
    }
}
