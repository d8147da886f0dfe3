// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.auth.shared;

/** No session is open under the id given. */
public class SessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }
}
