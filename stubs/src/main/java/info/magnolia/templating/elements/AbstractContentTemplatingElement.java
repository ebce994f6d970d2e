/* Stand-in for the host CMS API (not the real host): base of page editor elements written around rendered content. */
package info.magnolia.templating.elements;

import info.magnolia.cms.beans.config.ServerConfiguration;
import info.magnolia.context.MgnlContext;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.engine.RenderException;

import java.io.IOException;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/** Editor comments are written only on an admin instance in edit mode, that is with the request parameter mgnlPreview=false. */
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

    /** The content set, else the one being rendered. */
    public Node getContent() {
        return content != null ? content : renderingContext.getCurrentContent();
    }

    public void setContent(Node content) {
        this.content = content;
    }

    protected boolean renderComments() {
        return server.isAdmin() && "false".equals(MgnlContext.getParameter("mgnlPreview"));
    }

    /** "workspace:path" of the node. */
    protected String getNodePath(Node node) throws RenderException {
        try {
            return node.getSession().getWorkspace().getName() + ":" + node.getPath();
        } catch (RepositoryException e) {
            throw new RenderException("Cannot read the path of " + node, e);
        }
    }
}
