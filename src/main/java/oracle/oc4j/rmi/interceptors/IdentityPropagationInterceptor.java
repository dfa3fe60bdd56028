package oracle.oc4j.rmi.interceptors;

import com.dorbevel.server.rmi.InterceptorNotificationException;
import com.dorbevel.server.rmi.RMIConnection;
import com.dorbevel.server.rmi.RMIInterceptor;
import com.dorbevel.server.rmi.RMIInterceptorContext;

import java.io.IOException;

/**
 * Carries the identity of the current user with lookup, bind and method invocation requests: the
 * client side sends it as a PropagatedIdentity (nothing for the anonymous user or when there is no
 * current user), and the receiving side makes that user the active one of the thread serving the
 * request.
 */
public class IdentityPropagationInterceptor implements RMIInterceptor
{
    /**
     * Depends only on the class name, so both ends compute the same identifier.
     */
    private static final int s_identifier = IdentityPropagationInterceptor.class.getName().hashCode();

    public IdentityPropagationInterceptor()
    {
    }

    public int getIdentifier()
    {
        return s_identifier;
    }

    public boolean isInterested(int command)
    {
        // Only lookup, bind and invocation commands carry an identity; all other commands skip
        // this interceptor.
        return RMIConnection.isMethodLookupBindOrInvocationCommand(command);
    }

    public Object processSendRequest() throws IOException
    {
        // May be null when there is no current user or the user is anonymous; then nothing is
        // sent.
        return IdentityPropagationHandler.getInstance().getCurrentIdentity();
    }

    public void processReceiveRequest(Object requestContext, RMIInterceptorContext rcontext) throws IOException
    {
        // instanceof also rejects null, so a request without an identity changes no user on this
        // thread.
        if (requestContext instanceof PropagatedIdentity)
            IdentityPropagationHandler.getInstance().handleIdentityAssertion((PropagatedIdentity) requestContext);
    }

    public Object processSendReply() throws IOException
    {
        // Replies carry no identity.
        return null;
    }

    public void processReceiveReply(Object reply) throws IOException
    {
    }

    public void sendException(Throwable t) throws InterceptorNotificationException
    {
    }

    public void receiveException(Throwable t) throws InterceptorNotificationException
    {
    }
}
