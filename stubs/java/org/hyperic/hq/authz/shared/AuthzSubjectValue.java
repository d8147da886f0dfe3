// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.authz.shared;

/** A local user (subject) as listed by AuthzBoss.getAllSubjects. */
public class AuthzSubjectValue {

    private final Integer id;
    private final String name;

    public AuthzSubjectValue(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
