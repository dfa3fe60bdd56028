package com.dorbevel.server;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.security.auth.Subject;

import oracle.oc4j.common.CommonThreadState;
import oracle.oc4j.security.OC4JSecurity;

/**
 * <p>
 * Handler for Subject pre-/post-processing.
 */
public class SubjectPropagationHandler {

    static SubjectPropagationHandler s_singleton = null;

    protected SubjectPropagationHandler() {
    }

    protected SubjectPropagationHandler(SubjectPropagationConfiguration configuration) {
        m_configuration = configuration;
    }

    /**
     * Created on first use with no configuration, so getConfiguration falls back to
     * SubjectPropagationConfiguration.getConfiguration() on every call.
     */
    public static SubjectPropagationHandler getInstance() {
        if (null != s_singleton) {
            return s_singleton;
        }
        s_singleton = new SubjectPropagationHandler();
        return s_singleton;
    }

    private SubjectPropagationConfiguration m_configuration;

    /**
     * A configuration given to the constructor takes precedence. Otherwise the shared
     * configuration is fetched each time, so later changes to it are seen.
     */
    public SubjectPropagationConfiguration getConfiguration() {
        if (null != m_configuration) {
            return m_configuration;
        }
        return SubjectPropagationConfiguration.getConfiguration();
    }

    /**
     * Convenience routine to retrieve the propagated {@link Subject} from the
     * thread state, falling back to the current access control context.
     * 
     * @return the {@link Subject} that was propagated
     */
    public Subject getCurrentSubject() {
        // get the context using the threadstate
        CommonThreadState cts = CommonThreadState.getCurrent();

        // get the subject from the threadstate
        Subject subject = cts.getRawPropagatedSubject();

        // otherwise, if unset in the threadstate
        if (null == subject) {
            // Under a security manager, Subject.getSubject needs a permission. Running it
            // privileged makes this class's permissions apply instead of every caller's.
            if (OC4JSecurity.isSecurityOn())
                // with security on, do a privileged action
                subject = (Subject) AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return Subject.getSubject(AccessController.getContext());
                    }
                });
            else
                subject = Subject.getSubject(AccessController.getContext());
        }

        // ensure that we return null in case threadstate is set to NULL value
        return ((CommonThreadState.NO_SUBJECT == subject) ? null : subject);
    }

    /**
     * Convenience routine to allow setting of the {@link Subject} used for
     * propagation.
     * 
     * @param subject
     *            the {@link Subject} propagated
     */
    public void setCurrentSubject(Subject subject) {
        CommonThreadState.getCurrent().setPropagatedSubject(subject, false);
    }

}
