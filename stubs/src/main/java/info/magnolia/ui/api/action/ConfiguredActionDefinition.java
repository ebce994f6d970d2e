/* Stand-in for the host CMS API (not the real host): an action definition as a plain bean. */
package info.magnolia.ui.api.action;

public class ConfiguredActionDefinition implements ActionDefinition {

    private String name;
    private Class<?> implementationClass;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Class<?> getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(Class<?> implementationClass) {
        this.implementationClass = implementationClass;
    }
}
