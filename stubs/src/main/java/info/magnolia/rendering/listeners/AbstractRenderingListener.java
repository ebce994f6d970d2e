/* Stand-in for the host CMS API (not the real host): a rendering listener that does nothing unless overridden. */
package info.magnolia.rendering.listeners;

import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.template.RenderableDefinition;

import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public abstract class AbstractRenderingListener implements RenderingListener {

    @Override
    public RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
        return RenderingListenerReturnCode.CONTINUE;
    }

    @Override
    public void after(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException {
    }
}
