/* Stand-in for the host CMS API (not the real host): writes page editor comments and their attributes. */
package info.magnolia.templating.elements;

import java.io.IOException;

/**
 * Writes e.g. {@code <!-- cms:component content="website:/home/main/0" -->} ... {@code <!-- /cms:component -->}.
 * Attribute values have " written as &amp;quot;; null values are left out.
 */
public class MarkupHelper {

    private final Appendable out;

    public MarkupHelper(Appendable out) {
        this.out = out;
    }

    public MarkupHelper openComment(String tag) throws IOException {
        out.append("<!-- ").append(tag);
        return this;
    }

    public MarkupHelper attribute(String name, String value) throws IOException {
        if (value != null) {
            out.append(' ').append(name).append("=\"").append(value.replace("\"", "&quot;")).append('"');
        }
        return this;
    }

    public MarkupHelper append(CharSequence markup) throws IOException {
        out.append(markup);
        return this;
    }

    public MarkupHelper closeComment(String tag) throws IOException {
        out.append("<!-- /").append(tag).append(" -->\n");
        return this;
    }
}
