/* Stand-in for the host CMS API (not the real host): configuration of an action: name and the class that runs it. */
package info.magnolia.ui.api.action;

public interface ActionDefinition {

    String getName();

    Class<?> getImplementationClass();
}
