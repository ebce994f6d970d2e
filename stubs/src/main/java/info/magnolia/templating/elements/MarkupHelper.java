/* Stand-in for the host CMS API (not the real host): writes the attributes of page editor comments. */
package info.magnolia.templating.elements;

import java.io.IOException;

public class MarkupHelper {

    private final Appendable out;

    public MarkupHelper(Appendable out) {
        this.out = out;
    }

    /** Writes name="value" with " as &amp;quot;; a null value is left out. */
    public MarkupHelper attribute(String name, String value) throws IOException {
        if (value != null) {
            out.append(' ').append(name).append("=\"").append(value.replace("\"", "&quot;")).append('"');
        }
        return this;
    }
}
