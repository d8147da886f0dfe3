// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.authz.server.session;

public class Role {

    private final Integer id;
    private final String name;

    public Role(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    /** A role prints as its name. */
    @Override
    public String toString() {
        return name;
    }
}
