package info.magnolia.personalization.templating;

import info.magnolia.cms.security.User;
import info.magnolia.cms.security.operations.OperationPermissionDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Permissions of a component in an area, extended by the roles allowed to personalize it; no roles: everybody may.
 */
public class PersonalizationOperationPermissionDefinition extends OperationPermissionDefinition {

    private Collection<String> personalizeRoles = new ArrayList<>();

    public Collection<String> getPersonalizeRoles() {
        return personalizeRoles;
    }

    public void setPersonalizeRoles(Collection<String> personalizeRoles) {
        this.personalizeRoles = personalizeRoles;
    }

    public boolean canPersonalize(User user) {
        return personalizeRoles.isEmpty() || (user != null && !Collections.disjoint(personalizeRoles, user.getAllRoles()));
    }
}
