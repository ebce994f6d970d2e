/* Stand-in for the host CMS API (not the real host): what is being rendered on this thread: main content, current content. */
package info.magnolia.rendering.context;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Singleton;
import javax.jcr.Node;

/** The rendering engine pushes each node it renders; the first one pushed on a thread is the main content (the page). */
@Singleton
public class RenderingContext {

    private final ThreadLocal<Deque<Node>> stack = ThreadLocal.withInitial(ArrayDeque::new);

    public void push(Node content) {
        stack.get().push(content);
    }

    public void pop() {
        stack.get().pop();
    }

    public Node getMainContent() {
        return stack.get().peekLast();
    }

    public Node getCurrentContent() {
        return stack.get().peek();
    }
}
