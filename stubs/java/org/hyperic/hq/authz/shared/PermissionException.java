// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.authz.shared;

/** The subject may not do what it asked. */
public class PermissionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PermissionException(String message) {
        super(message);
    }
}
