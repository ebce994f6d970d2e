/*
 * Extends the page element so that rendering comments are also written when the context attribute
 * mgnlPreviewAsVisitor holds "true", on top of whatever the base class already decides.
 */
package info.magnolia.personalization.preview.ui.templating;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.Context;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.templating.elements.PageElement;

import javax.inject.Inject;

/**
 * PageElement with addition support to render comment for preview as visitor.
 *
 */
public class PreviewAsVisitorPageElement extends PageElement {

    private final Context context;

    @Inject
    public PreviewAsVisitorPageElement(final ServerConfiguration server, RenderingContext renderingContext, final Context context) {
        super(server, renderingContext);
        this.context = context;
    }

    @Override
    protected boolean renderComments() {
        // parseBoolean ignores case and returns false for null, so an absent attribute leaves the
        // base class decision unchanged.
        return super.renderComments() || Boolean.parseBoolean((String) this.context.getAttribute("mgnlPreviewAsVisitor"));
    }
}
