/* Stand-in for the host CMS API (not the real host): checks availability rules against the selected items. */
package info.magnolia.ui.api.availability;

import java.util.Collection;

public class AvailabilityChecker {

    public boolean isAvailable(Collection<? extends AbstractAvailabilityRule> rules, Object... itemIds) {
        for (AbstractAvailabilityRule rule : rules) {
            if (!rule.isAvailable(itemIds)) {
                return false;
            }
        }
        return true;
    }
}
