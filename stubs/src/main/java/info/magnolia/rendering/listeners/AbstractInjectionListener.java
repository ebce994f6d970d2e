/* Stand-in for the host CMS API (not the real host): writes markers around the output of the nodes it selects. */
package info.magnolia.rendering.listeners;

import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.template.RenderableDefinition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * For a node that shouldInclude selects, before() writes {@code <!-- injected:begin PATH -->} and
 * after() writes {@code <!-- injected:end PATH -->}.
 */
public abstract class AbstractInjectionListener extends AbstractRenderingListener {

    protected abstract boolean shouldInclude(Node node, RenderableDefinition renderableDefinition) throws RepositoryException;

    @Override
    public RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        if (shouldInclude(node, definition)) {
            write(out, "<!-- injected:begin " + node.getPath() + " -->\n");
        }
        return RenderingListenerReturnCode.CONTINUE;
    }

    @Override
    public void after(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        if (shouldInclude(node, definition)) {
            write(out, "<!-- injected:end " + node.getPath() + " -->\n");
        }
    }

    private static void write(OutputProvider out, String markup) {
        try {
            out.getAppendable().append(markup);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
