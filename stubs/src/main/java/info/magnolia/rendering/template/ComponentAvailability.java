/* Stand-in for the host CMS API (not the real host): a component template allowed in an area, with its permissions, a plain bean. */
package info.magnolia.rendering.template;

import info.magnolia.cms.security.operations.OperationPermissionDefinition;

public class ComponentAvailability {

    private String id;
    private OperationPermissionDefinition permissions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OperationPermissionDefinition getPermissions() {
        return permissions;
    }

    public void setPermissions(OperationPermissionDefinition permissions) {
        this.permissions = permissions;
    }
}
