// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.authz.server.session;

import java.util.LinkedHashSet;
import java.util.Set;

import org.hyperic.hq.authz.shared.AuthzSubjectValue;

/** A local user (subject) with its fields and roles, kept in memory by the AuthzBoss stand-in. */
public class AuthzSubject extends AuthzSubjectValue {

    private boolean active;
    private String authDsn;
    private String department;
    private String emailAddress;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String smsAddress;
    private boolean htmlEmail;
    private final Set<Role> roles = new LinkedHashSet<Role>();

    public AuthzSubject(Integer id, String name) {
        super(id, name);
    }

    /** Sets each field that is given; a null leaves that field as it is. */
    public void update(Boolean active, String authDsn, String department, String emailAddress,
            String firstName, String lastName, String phoneNumber, String smsAddress, Boolean htmlEmail) {
        if (active != null) this.active = active;
        if (authDsn != null) this.authDsn = authDsn;
        if (department != null) this.department = department;
        if (emailAddress != null) this.emailAddress = emailAddress;
        if (firstName != null) this.firstName = firstName;
        if (lastName != null) this.lastName = lastName;
        if (phoneNumber != null) this.phoneNumber = phoneNumber;
        if (smsAddress != null) this.smsAddress = smsAddress;
        if (htmlEmail != null) this.htmlEmail = htmlEmail;
    }

    public void addRole(Role role) {
        roles.add(role);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isHtmlEmail() {
        return htmlEmail;
    }

    @Override
    public String toString() {
        return "subject " + getId() + " name=" + getName() + " active=" + active + " dsn=" + authDsn
                + " department=" + department + " firstName=" + firstName + " lastName=" + lastName
                + " email=" + emailAddress + " phone=" + phoneNumber + " sms=" + smsAddress
                + " htmlEmail=" + htmlEmail + " roles=" + roles;
    }
}
