/* Stand-in for the host CMS API (not the real host): one availability rule: the class that decides. */
package info.magnolia.ui.api.availability;

public class ConfiguredAvailabilityRuleDefinition {

    private Class<? extends AbstractAvailabilityRule> implementationClass;

    public Class<? extends AbstractAvailabilityRule> getImplementationClass() {
        return implementationClass;
    }

    public void setImplementationClass(Class<? extends AbstractAvailabilityRule> implementationClass) {
        this.implementationClass = implementationClass;
    }
}
