/* Stand-in for the host CMS API (not the real host): called by the rendering engine around each rendered node. */
package info.magnolia.rendering.listeners;

import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.template.RenderableDefinition;

import java.util.Map;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public interface RenderingListener {

    /** SKIP from any listener leaves out the node's children; after() is called all the same. */
    enum RenderingListenerReturnCode { CONTINUE, SKIP }

    RenderingListenerReturnCode before(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException;

    void after(Node node, RenderableDefinition definition, Map<String, Object> contextObjects, OutputProvider out) throws RepositoryException;
}
