/*
 * Page bar contract: shows variants keyed by display name and reports the variant path the user
 * picks.
 */
package info.magnolia.personalization.editor;

import java.util.Map;

public interface PersonalizationPageBarView {

    interface Listener {
        void variantSelected(String variantPath);
    }

    void setListener(Listener listener);

    void setAvailableVariants(Map<String, String> variants);

    void setCurrentVariant(String variantPath);
}
