/* Stand-in for the host CMS API (not the real host): writes markers around the output of the nodes it selects. */
package info.magnolia.rendering.listeners;

import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.template.RenderableDefinition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/** Around a node that shouldInclude selects: {@code <!-- injected:begin PATH -->} and {@code <!-- injected:end PATH -->}. */
public abstract class AbstractInjectionListener extends AbstractRenderingListener {

    protected abstract boolean shouldInclude(Node node, RenderableDefinition renderableDefinition) throws RepositoryException;

    @Override
    public RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        write(node, definition, out, "begin");
        return RenderingListenerReturnCode.CONTINUE;
    }

    @Override
    public void after(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        write(node, definition, out, "end");
    }

    private void write(Node node, RenderableDefinition definition, OutputProvider out, String marker) throws RepositoryException {
        try {
            if (shouldInclude(node, definition)) {
                out.getAppendable().append("<!-- injected:" + marker + " " + node.getPath() + " -->\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
