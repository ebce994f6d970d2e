/* Stand-in for the host CMS API (not the real host): base of page editor elements written around rendered content. */
package info.magnolia.templating.elements;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.MgnlContext;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.engine.RenderException;

import java.io.IOException;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * The element works on the content set with setContent, else on the rendering context's current
 * content. Editor comments are written only on an admin instance in edit mode, that is when the
 * request has the parameter mgnlPreview=false.
 */
public abstract class AbstractContentTemplatingElement {

    private final ServerConfiguration server;
    private final RenderingContext renderingContext;
    private Node content;

    protected AbstractContentTemplatingElement(ServerConfiguration server, RenderingContext renderingContext) {
        this.server = server;
        this.renderingContext = renderingContext;
    }

    public abstract void begin(Appendable out) throws IOException, RenderException;

    public abstract void end(Appendable out) throws IOException, RenderException;

    public Node getContent() {
        return content != null ? content : renderingContext.getCurrentContent();
    }

    public void setContent(Node content) {
        this.content = content;
    }

    public ServerConfiguration getServer() {
        return server;
    }

    public RenderingContext getRenderingContext() {
        return renderingContext;
    }

    protected boolean renderComments() {
        return server.isAdmin() && MgnlContext.isWebContext() && "false".equals(MgnlContext.getParameter("mgnlPreview"));
    }

    protected Node requireContent() throws RenderException {
        Node node = getContent();
        if (node == null) {
            throw new RenderException("No content to render");
        }
        return node;
    }

    /**
     * "workspace:path" of the node.
     */
    protected String getNodePath(Node node) throws RenderException {
        try {
            return node.getSession().getWorkspace().getName() + ":" + node.getPath();
        } catch (RepositoryException e) {
            throw new RenderException(e);
        }
    }
}
