package oracle.oc4j.security;

import javax.security.auth.AuthPermission;
import javax.security.auth.Subject;

import oracle.oc4j.common.CommonThreadState;

/**
 * This is the actual implementation of the security sub-system.
 * It keeps the subject in the propagated state of the current thread.
 */
public final class SecurityAssociation extends Security {

    /**
     * Must run before getSubject or setSubject, or those throw SecurityException.
     */
    public static void init () {
        Security.setImpl(new SecurityAssociation());
    }

    /**
     * Gets the thread state for the current thread.
     */
    private CommonThreadState getState () {
        return CommonThreadState.getCurrent();
    }

    /**
     * Returns the security subject associated with the current thread.
     * Requires the "getSubject" AuthPermission.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    public Subject getSubject_ () throws SecurityException {
        // The permission check comes before reading the state, so a denied caller never sees the
        // subject.
        OC4JSecurity.checkPermission (new AuthPermission ("getSubject"));
        return getState().getPropagatedSubject();
    }

    /**
     * Associates a security subject with the current thread.
     * Requires the "doAs" AuthPermission.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    public void setSubject_ (Subject subject)
        throws SecurityException {
        // Setting a subject needs "doAs" because it changes the identity used by later work on
        // this thread.
        OC4JSecurity.checkPermission (new AuthPermission ("doAs"));
        // The subject is stored in the propagated thread state, so it travels with that state
        // rather than just the calling frame.
        getState().setPropagatedSubject(subject);
    }

}
