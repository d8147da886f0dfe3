// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.hq.ui;

/** The signed-in user, kept in the HTTP session under "webUser". */
public class WebUser {

    private final Integer sessionId;

    public WebUser(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getSessionId() {
        return sessionId;
    }
}
