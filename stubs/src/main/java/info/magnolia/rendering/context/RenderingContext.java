/* Stand-in for the host CMS API (not the real host): what is being rendered on this thread: main content, current content, output. */
package info.magnolia.rendering.context;

import info.magnolia.rendering.engine.OutputProvider;
import info.magnolia.rendering.template.RenderableDefinition;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Singleton;
import javax.jcr.Node;

/**
 * The rendering engine pushes each node it renders and pops it when done; the first node pushed
 * on a thread is the main content (the page). All getters return null when nothing is rendered.
 */
@Singleton
public class RenderingContext {

    private static final class Frame {
        final Node content;
        final RenderableDefinition definition;
        final OutputProvider out;

        Frame(Node content, RenderableDefinition definition, OutputProvider out) {
            this.content = content;
            this.definition = definition;
            this.out = out;
        }
    }

    private final ThreadLocal<Deque<Frame>> stack = ThreadLocal.withInitial(ArrayDeque::new);

    public void push(Node content, RenderableDefinition definition, OutputProvider out) {
        stack.get().push(new Frame(content, definition, out));
    }

    public void pop() {
        stack.get().pop();
    }

    public Node getMainContent() {
        Frame main = stack.get().peekLast();
        return main == null ? null : main.content;
    }

    public Node getCurrentContent() {
        Frame current = stack.get().peek();
        return current == null ? null : current.content;
    }

    public RenderableDefinition getRenderableDefinition() {
        Frame current = stack.get().peek();
        return current == null ? null : current.definition;
    }

    public OutputProvider getOutputProvider() {
        Frame current = stack.get().peek();
        return current == null ? null : current.out;
    }

    public Appendable getAppendable() throws IOException {
        OutputProvider out = getOutputProvider();
        return out == null ? null : out.getAppendable();
    }
}
