/* Stand-in for the host CMS API (not the real host): an action definition as a plain bean. */
package info.magnolia.ui.api.action;

import info.magnolia.ui.api.availability.ConfiguredAvailabilityDefinition;

/**
 * Only the name, implementation class and availability are kept; the host's definition also holds
 * a label, an icon and messages.
 */
public class ConfiguredActionDefinition implements ActionDefinition {

    private String name;
    private Class<?> implementationClass;
    private ConfiguredAvailabilityDefinition availability = new ConfiguredAvailabilityDefinition();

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

    public ConfiguredAvailabilityDefinition getAvailability() {
        return availability;
    }

    public void setAvailability(ConfiguredAvailabilityDefinition availability) {
        this.availability = availability;
    }
}
