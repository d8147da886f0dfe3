// Stand-in for the host console's user service, which is not to be had: the subjects and the
// sessions signed in live in memory, and each change is logged in one line.
package org.hyperic.hq.bizapp.shared;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.hyperic.hq.auth.shared.SessionException;
import org.hyperic.hq.authz.server.session.AuthzSubject;
import org.hyperic.hq.authz.shared.AuthzSubjectValue;
import org.hyperic.hq.authz.shared.PermissionException;
import org.hyperic.util.pager.PageList;

public class AuthzBoss {

    private static final Logger log = Logger.getLogger(AuthzBoss.class.getName());

    private final Map<Integer, AuthzSubject> subjects = new TreeMap<Integer, AuthzSubject>();
    private final Map<Integer, AuthzSubject> sessions = new HashMap<Integer, AuthzSubject>();
    private int lastId;
    private int lastSessionId;

    /** Starts with the administrator subject "hqadmin" to sign in as. */
    public AuthzBoss() {
        AuthzSubject admin = new AuthzSubject(++lastId, "hqadmin");
        admin.update(true, "", null, "hqadmin@localhost", "HQ", "Administrator", null, null, false);
        subjects.put(admin.getId(), admin);
    }

    /** Opens a session for the subject of that name, as the console's sign-in would; null when there is none. */
    public synchronized Integer login(String name) {
        AuthzSubject subject = findByName(name);
        if (subject == null) {
            return null;
        }
        Integer sessionId = ++lastSessionId;
        sessions.put(sessionId, subject);
        log.info("Signed in: " + subject);
        return sessionId;
    }

    public synchronized AuthzSubject getCurrentSubject(Integer sessionId) throws SessionException {
        AuthzSubject subject = sessions.get(sessionId);
        if (subject == null) {
            throw new SessionException("No session " + sessionId);
        }
        return subject;
    }

    /** Gives null for an unknown name. */
    public synchronized AuthzSubject findSubjectByName(Integer sessionId, String name)
            throws SessionException {
        getCurrentSubject(sessionId);
        return findByName(name);
    }

    public synchronized AuthzSubject createSubject(Integer sessionId, String name, boolean active,
            String authDsn, String department, String emailAddress, String firstName, String lastName,
            String phoneNumber, String smsAddress, boolean htmlEmail)
            throws PermissionException, SessionException {
        getCurrentSubject(sessionId);
        AuthzSubject subject = new AuthzSubject(++lastId, name);
        subject.update(active, authDsn, department, emailAddress, firstName, lastName, phoneNumber,
                smsAddress, htmlEmail);
        subjects.put(subject.getId(), subject);
        log.info("Created: " + subject);
        return subject;
    }

    /** Sets each field that is given; a null leaves that field as it is. */
    public synchronized void updateSubject(Integer sessionId, AuthzSubject target, Boolean active,
            String authDsn, String department, String emailAddress, String firstName, String lastName,
            String phoneNumber, String smsAddress, Boolean htmlEmail)
            throws PermissionException, SessionException {
        getCurrentSubject(sessionId);
        target.update(active, authDsn, department, emailAddress, firstName, lastName, phoneNumber,
                smsAddress, htmlEmail);
        log.info("Updated: " + target);
    }

    /** All subjects but the ids excluded; the stand-in has no paging, so pageControl is not read. */
    public synchronized PageList<AuthzSubjectValue> getAllSubjects(Integer sessionId,
            Collection<Integer> excludes, Object pageControl) throws SessionException {
        getCurrentSubject(sessionId);
        PageList<AuthzSubjectValue> list = new PageList<AuthzSubjectValue>();
        for (AuthzSubject subject : subjects.values()) {
            if (excludes == null || !excludes.contains(subject.getId())) {
                list.add(subject);
            }
        }
        return list;
    }

    public synchronized void removeSubject(Integer sessionId, Integer[] ids)
            throws PermissionException, SessionException {
        getCurrentSubject(sessionId);
        for (Integer id : ids) {
            AuthzSubject subject = subjects.remove(id);
            if (subject != null) {
                log.info("Removed: " + subject);
            }
        }
    }

    private AuthzSubject findByName(String name) {
        for (AuthzSubject subject : subjects.values()) {
            if (Objects.equals(subject.getName(), name)) {
                return subject;
            }
        }
        return null;
    }
}
