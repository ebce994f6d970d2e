/* Stand-in for the host CMS API (not the real host): renders a node and its areas and components, with rendering listeners around each. */
package info.magnolia.rendering.engine;

import info.magnolia.jcr.decoration.ContentDecorator;
import info.magnolia.module.ModuleManager;
import info.magnolia.objectfactory.Components;
import info.magnolia.registry.RegistrationException;
import info.magnolia.rendering.context.RenderingContext;
import info.magnolia.rendering.listeners.RenderingListener;
import info.magnolia.rendering.listeners.RenderingListener.RenderingListenerReturnCode;
import info.magnolia.rendering.template.RenderableDefinition;
import info.magnolia.rendering.template.assignment.TemplateDefinitionAssignment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * No template scripts: a node's output is that of its area and component children plus what the listeners
 * write. Listeners are the module descriptors' components implementing them, then those added; content decorators the same; the
 * page is wrapped by a new instance of each decorator.
 */
@Singleton
public class RenderingEngine {

    private final RenderingContext renderingContext;
    private final TemplateDefinitionAssignment templateDefinitionAssignment;
    private final List<RenderingListener> addedListeners = new ArrayList<>();

    @Inject
    public RenderingEngine(RenderingContext renderingContext, TemplateDefinitionAssignment templateDefinitionAssignment) {
        this.renderingContext = renderingContext;
        this.templateDefinitionAssignment = templateDefinitionAssignment;
    }

    public void addListener(RenderingListener listener) {
        addedListeners.add(listener);
    }

    public void render(Node content, OutputProvider out) throws RenderException {
        List<RenderingListener> listeners = new ArrayList<>();
        for (Map.Entry<Class<?>, Class<?>> mapping : ModuleManager.getComponentMappings().entrySet()) {
            if (renderingContext.getMainContent() == null && ContentDecorator.class.isAssignableFrom(mapping.getValue())) {
                content = ((ContentDecorator) Components.newInstance(mapping.getKey())).wrapNode(content);
            }
            if (RenderingListener.class.isAssignableFrom(mapping.getValue())) {
                listeners.add((RenderingListener) Components.getComponent(mapping.getKey()));
            }
        }
        listeners.addAll(addedListeners);
        render(content, listeners, out);
    }

    private void render(Node content, List<RenderingListener> listeners, OutputProvider out) throws RenderException {
        RenderableDefinition definition;
        try {
            definition = templateDefinitionAssignment.getAssignedTemplateDefinition(content);
        } catch (RegistrationException e) {
            // A node with no resolvable template is still rendered here, with a null definition
            // passed to every listener, whereas the host's rendering engine throws a
            // RenderException when it cannot resolve the node's definition.
            definition = null;
        }
        Map<String, Object> contextObjects = new HashMap<>();
        renderingContext.push(content);
        try {
            boolean skip = false;
            for (RenderingListener listener : listeners) {
                skip |= listener.before(content, definition, contextObjects, out) == RenderingListenerReturnCode.SKIP;
            }
            for (NodeIterator children = content.getNodes(); !skip && children.hasNext(); ) {
                Node child = children.nextNode();
                if (child.isNodeType("mgnl:area") || child.isNodeType("mgnl:component")) {
                    render(child, listeners, out);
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
}
