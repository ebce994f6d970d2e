/* Stand-in for the host CMS API (not the real host): a user with a name and roles. */
package info.magnolia.cms.security;

import java.util.Arrays;
import java.util.Collection;

public class User {

    private final String name;
    private final Collection<String> roles;

    public User(String name, String... roles) {
        this.name = name;
        this.roles = Arrays.asList(roles);
    }

    public String getName() {
        return name;
    }

    public Collection<String> getAllRoles() {
        return roles;
    }
}
