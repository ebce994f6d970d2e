/* Stand-in for the host CMS API (not the real host): a rule that says whether an action is available for the selected items. */
package info.magnolia.ui.api.availability;

import java.util.Arrays;

public abstract class AbstractAvailabilityRule {

    /**
     * True when every item passes isAvailableForItem; with no selection, the rule is asked for a null item.
     */
    public boolean isAvailable(Object... itemIds) {
        if (itemIds.length == 0) {
            return isAvailableForItem(null);
        }
        return Arrays.stream(itemIds).allMatch(this::isAvailableForItem);
    }

    protected abstract boolean isAvailableForItem(Object itemId);
}
