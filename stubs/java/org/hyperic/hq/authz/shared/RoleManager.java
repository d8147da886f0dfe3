// Stand-in for the host console's role service, which is not to be had: the roles live in memory.
package org.hyperic.hq.authz.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.server.session.Role;

public class RoleManager {

    private static final Logger log = Logger.getLogger(RoleManager.class.getName());

    private final List<Role> roles = new ArrayList<Role>();

    /** Starts with the roles that the synchronization maps the remote groups to. */
    public RoleManager() {
        for (String name : new String[] {"Super User Role", "Guest Role", "SAS App Tier Role"}) {
            roles.add(new Role(roles.size() + 1, name));
        }
    }

    /** Gives null for an unknown name. */
    public Role findRoleByName(String name) {
        for (Role role : roles) {
            if (role.toString().equals(name)) {
                return role;
            }
        }
        return null;
    }

    public void addRoles(AuthzSubject whoami, AuthzSubject subject, Integer[] roleIds)
            throws PermissionException {
        for (Integer roleId : roleIds) {
            subject.addRole(roles.get(roleId - 1));
        }
        log.info("Roles added: " + subject);
    }
}
