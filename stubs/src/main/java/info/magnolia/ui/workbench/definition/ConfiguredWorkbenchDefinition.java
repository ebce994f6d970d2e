/* Stand-in for the host CMS API (not the real host): the configuration of a browser's workbench: what may be dropped where. */
package info.magnolia.ui.workbench.definition;

public class ConfiguredWorkbenchDefinition {

    private Class<?> dropConstraintClass;

    public Class<?> getDropConstraintClass() {
        return dropConstraintClass;
    }

    public void setDropConstraintClass(Class<?> dropConstraintClass) {
        this.dropConstraintClass = dropConstraintClass;
    }
}
