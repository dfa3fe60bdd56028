package com.dorbevel.server;

import com.dorbevel.server.rmi.InterceptorNotificationException;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIInterceptor;
import com.dorbevel.server.rmi.RMIInterceptorContext;
import com.dorbevel.util.OrderedSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.j2ee.util.TraceLogger;

/**
 * This class implements the RMIInterceptor contract for subject propagation
 * on method invocation requests.
 */

@SuppressWarnings("unchecked")
public class SubjectPropagationInterceptor implements RMIInterceptor {

    /**
     * String.hashCode is fixed by the language, so every JVM running this class computes the same
     * identifier from the class name.
     */
    private static int s_identifier = SubjectPropagationInterceptor.class.getName().hashCode();

    static Logger s_logger = TraceLogger.getLogger(SubjectPropagationInterceptor.class);

    /**
     * Default Constructor
     */
    public SubjectPropagationInterceptor() {
    }

    /**
     * @return an instance of {@link SubjectPropagationHandler}to be used for
     *         retrieving the subject for propagation.
     * @see SubjectPropagationHandler
     */
    private SubjectPropagationHandler getHandler() {
        return SubjectPropagationHandler.getInstance();
    }

    /**
     * Returns <code>true</code> only for method invocation commands.
     */
    public boolean isInterested(int command) {
        return RMIConnection.isMethodInvocationCommand(command);
    }

    /**
     * Delivers a RequestContext containing the current
     * <code>javax.security.auth.Subject</code>, or null if propagation is
     * disabled or there is no current subject.
     */
    public Object processSendRequest() throws IOException {
        // Wrap the subject in the request context only if propagation is
        // enabled.
        if (!getHandler().getConfiguration().isSubjectPropagationEnabled()) {
            return null;
        }

        Subject subject = getHandler().getCurrentSubject();

        // No subject sends no context. The receiver then fails allowProcessReceiveRequest and
        // clears its thread subject.
        return (null == subject) ? null : new RequestContext(subject);
    }

    /**
     * Sets the Subject as the current internal threadstate subject
     * <p>
     * The subject's principals are filtered down to those trusted for the
     * sender.
     * 
     */
    public void processReceiveRequest(Object context, RMIInterceptorContext metaContext) throws IOException {
        // Setup the subject to be requested
        RequestContext requestContext = (RequestContext) context;

        // Otherwise the thread subject is cleared, so no subject set earlier on this thread stays
        // in effect for this call.
        if (allowProcessReceiveRequest(requestContext, metaContext)) {
            getHandler().setCurrentSubject(requestContext.getSubject(metaContext));
        } else {
            // We need to unset the subject if there is None
            getHandler().setCurrentSubject(null);
        }
    }

    /**
     * This is an empty reply method
     */
    public Object processSendReply() throws IOException {
        // reply processing is not used
        return null;
    }

    /**
     * This is an empty processReceiveReply method
     */
    public void processReceiveReply(Object context) throws IOException {
        // reply processing is not used
    }

    /**
     * This is an empty sendException method
     */
    public void sendException(Throwable throwable) throws InterceptorNotificationException {
        // Empty Method, do nothing
    }

    /**
     * This is an empty RecieveException method
     */
    public void receiveException(Throwable throwable) throws InterceptorNotificationException {
        // Empty Method, do nothing
    }

    /**
     * Each condition must hold. A subject with no principals counts as no subject, and the sender
     * must be trusted for "subject.propagation" before any per-principal check.
     */
    private boolean allowProcessReceiveRequest(RequestContext requestContext, RMIInterceptorContext metaContext)
            throws IOException {
        // check to see if trusted and subject contains a principal list
        return getHandler().getConfiguration().isSubjectPropagationEnabled() && (null != requestContext)
                && (null != requestContext.getSubject()) && !requestContext.getSubject().getPrincipals().isEmpty()
                && metaContext.isTrustedSender("subject.propagation");
    }

    public int getIdentifier() {
        return s_identifier;
    }

    public static class RequestContext implements Serializable {

        public static final long serialVersionUID = -7935791868572375478L;

        private Subject m_subject;

        public RequestContext() {
        }

        public RequestContext(Subject subject) {
            m_subject = subject;
        }

        public Subject getSubject() {
            return m_subject;
        }

        /**
         * Retrieves the Subject, but ensures that only credentials trusted by
         * the local server are returned.
         * 
         * @param metaContext
         *            the metaContext for security
         * @return either null or a {@link Subject}, filtered if necessary
         */
        public Subject getSubject(RMIInterceptorContext metaContext) {
            Subject subject = getSubject();

            if (null == subject)
                return null;

            // wildcard
            if (isTrustedSender(metaContext, "*")) {
                // A sender trusted for "*" gets its subject through unchanged, with every
                // principal kept.
                return subject;
            }

            // collect the trusted principals into a separate set
            Set filteredPrincipals = new OrderedSet();

            // Each principal is checked by its name. Only principals are filtered, never
            // credentials.
            for (Iterator iter = subject.getPrincipals().iterator(); iter.hasNext();) {
                Principal p = (Principal) iter.next();

                if (isTrustedSender(metaContext, p.getName())) {
                    filteredPrincipals.add(p);
                }
            }

            // if some principals were dropped, build a filtered subject
            if (filteredPrincipals.size() < subject.getPrincipals().size()) {
                // The original instance is returned when every principal passed. Otherwise the
                // copy keeps the read-only flag and both credential sets.
                subject = new Subject(subject.isReadOnly(), filteredPrincipals, subject.getPublicCredentials(),
                        subject.getPrivateCredentials());
            }

            return subject;
        }

        private boolean isTrustedSender(RMIInterceptorContext metaContext, String principals) {
            try {
                return metaContext.isTrustedSender("subject.propagation", principals);
            } catch (IOException ioe) {
                // assume untrusted and exclude the credential
                s_logger.throwing(getClass().getName(), "isTrustedSender", ioe);
                // A failed trust check drops that principal. For "*" it falls through to
                // per-principal filtering.
                return false;
            }
        }

        /*
         * Only write out principals that are Serializable
         */
        private void writeObject(ObjectOutputStream s) throws IOException {
            // Stream format: each Serializable principal in turn, then a null terminator.
            // Credentials are never written, and a null subject writes only the terminator.
            if (m_subject != null) {
                Object p;
                Iterator i = new OrderedSet(m_subject.getPrincipals()).iterator();
                while (i.hasNext()) {
                    p = i.next();
                    if (p instanceof Serializable) {
                        s.writeObject(p);
                    }
                }
            }
            s.writeObject(null);
        }

        /*
         * See if we can read in the next principal. If not, we will skip it.
         */
        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

            // The subject is never null after deserialization. With a bare terminator it has no
            // principals and is refused by allowProcessReceiveRequest.
            m_subject = new Subject();
            Object p = null;
            while (true) {
                boolean toContinue;
                try {
                    toContinue = false;
                    // Objects that are not Principals are read but ignored.
                    p = s.readObject();
                    if (p == null)
                        break;
                    else if (p instanceof Principal)
                        ((Set) m_subject.getPrincipals()).add(p);
                } catch (IOException ioException) {
                    // Stream errors end deserialization. Other failures only skip the current
                    // object.
                    throw ioException;
                } catch (Exception classNotFoundException) {
                    s_logger.log(Level.SEVERE, "unable to deserialize principal from peer");
                    toContinue = true;
                }
                // After a skipped object p still holds the previous value or null. toContinue
                // keeps the loop going either way until the terminator is read.
                if (!toContinue && p == null)
                    break;
            }
        }
    }
}
