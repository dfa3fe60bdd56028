package oracle.oc4j.security;

import javax.security.auth.Subject;

/**
 * This class is the entry point to the security sub-system.
 */
public abstract class Security {

    /**
     * Stays null until setImpl is called, so until then every static accessor throws.
     */
    private static Security s_instance;

    /**
     * Returns the security implementation.
     * @exception SecurityException if the impl is not set.
     */
    protected static Security getImpl () throws SecurityException {
        // An unchecked exception here means callers need no declared handling when security has
        // not been initialised.
        if (null == s_instance) {
            throw new SecurityException ("security sub-system not available");
        }
        return s_instance;
    }

    /**
     * Sets the security implementation.
     */
    protected static void setImpl (Security impl) throws SecurityException {
        // No guard against a null or repeated call, so a later call replaces the implementation
        // for every caller.
        s_instance = impl;
    }


    /**
     * Returns the security subject associated with the current thread.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    protected abstract Subject getSubject_ () throws SecurityException;

    /**
     * Associates a security subject with the current thread.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    protected abstract void setSubject_ (Subject subject)
        throws SecurityException;

    /**
     * Gets the subject associated with the current thread.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    public static Subject getSubject () throws SecurityException {
        return Security.getImpl().getSubject_();
    }

    /**
     * Sets a new security subject to be associated with the current thread.
     *
     * @exception SecurityException if the operation is not allowed.
     */
    public static void setSubject (Subject subject)
        throws SecurityException {
        Security.getImpl().setSubject_(subject);
    }

}
