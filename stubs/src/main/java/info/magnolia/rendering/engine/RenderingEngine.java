/* Stand-in for the host CMS API (not the real host): renders a node and its areas and components, with rendering listeners around each. */
package info.magnolia.rendering.engine;

import info.magnolia.registry.RegistrationException;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.listeners.RenderingListener;
import info.magnolia.rendering.template.RenderableDefinition;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * No template scripts here: a node's output is the output of its mgnl:area and mgnl:component
 * children, in order, plus what the listeners write. Each node is pushed on the rendering context
 * while it renders; its definition is the one its mgnl:template names (null when none).
 */
@Singleton
public class RenderingEngine {

    private final RenderingContext renderingContext;
    private final TemplateDefinitionAssignment templateDefinitionAssignment;
    private final List<RenderingListener> listeners = new CopyOnWriteArrayList<>();

    @Inject
    public RenderingEngine(RenderingContext renderingContext, TemplateDefinitionAssignment templateDefinitionAssignment) {
        this.renderingContext = renderingContext;
        this.templateDefinitionAssignment = templateDefinitionAssignment;
    }

    public void addListener(RenderingListener listener) {
        listeners.add(listener);
    }

    public RenderingContext getRenderingContext() {
        return renderingContext;
    }

    public void render(Node content, OutputProvider out) throws RenderException {
        render(content, new HashMap<>(), out);
    }

    public void render(Node content, Map<String, Object> contextObjects, OutputProvider out) throws RenderException {
        RenderableDefinition definition = getDefinition(content);
        renderingContext.push(content, definition, out);
        try {
            boolean skip = false;
            for (RenderingListener listener : listeners) {
                skip |= listener.before(content, definition, contextObjects, out) == RenderingListener.RenderingListenerReturnCode.SKIP;
            }
            if (!skip) {
                NodeIterator children = content.getNodes();
                while (children.hasNext()) {
                    Node child = children.nextNode();
                    if (child.isNodeType("mgnl:area") || child.isNodeType("mgnl:component")) {
                        render(child, contextObjects, out);
                    }
                }
            }
            for (RenderingListener listener : listeners) {
                listener.after(content, definition, contextObjects, out);
            }
        } catch (RepositoryException e) {
            throw new RenderException("Cannot render " + content, e);
        } finally {
            renderingContext.pop();
        }
    }

    private RenderableDefinition getDefinition(Node content) {
        try {
            return templateDefinitionAssignment.getAssignedTemplateDefinition(content);
        } catch (RegistrationException e) {
            return null;
        }
    }
}
