/* Stand-in for the host CMS API (not the real host): the page editor comment around a page. */
package info.magnolia.templating.elements;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.engine.RenderException;

import java.io.IOException;

import javax.inject.Inject;

public class PageElement extends AbstractContentTemplatingElement {

    @Inject
    public PageElement(ServerConfiguration server, RenderingContext renderingContext) {
        super(server, renderingContext);
    }

    @Override
    public void begin(Appendable out) throws IOException, RenderException {
        if (renderComments()) {
            out.append("<!-- cms:page");
            // Only the content attribute is written here; the host's page comment carries further
            // attributes, such as the dialog.
            new MarkupHelper(out).attribute("content", getNodePath(getContent()));
            out.append(" -->\n");
        }
    }

    @Override
    public void end(Appendable out) throws IOException {
        if (renderComments()) {
            out.append("<!-- /cms:page -->\n");
        }
    }
}
