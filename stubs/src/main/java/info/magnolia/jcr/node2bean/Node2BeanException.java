/* Stand-in for the host CMS API (not the real host): a node could not be turned into a bean. */
package info.magnolia.jcr.node2bean;

public class Node2BeanException extends Exception {

    public Node2BeanException(String message, Throwable cause) {
        super(message, cause);
    }
}
