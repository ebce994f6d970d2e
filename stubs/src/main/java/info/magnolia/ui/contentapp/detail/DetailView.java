/* Stand-in for the host CMS API (not the real host): the detail view of a content app, and its view types. */
package info.magnolia.ui.contentapp.detail;

import info.magnolia.ui.api.view.View;

public interface DetailView extends View {

    enum ViewType {
        VIEW("view"), EDIT("edit");

        private final String text;

        ViewType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * The type with the given text (case ignored); null or unknown text gives null.
         */
        public static ViewType fromString(String text) {
            for (ViewType type : values()) {
                if (type.text.equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }
    }
}
