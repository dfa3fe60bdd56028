package com.dorbevel.server.rmi;

import java.io.IOException;

/**
 * RMIInterceptor is an interface implemented by a user. An implementation is
 * called at various times in the client and server side of an RMI invocation.
 */

public interface RMIInterceptor
{
  /**
   * Get the numeric identifier that is associated with this interceptor.
   * Implementations should return a unique number for this interceptor which
   * assists in storing data specific to this interceptor. This should never be
   * called by user code.
   *
   * @return the interceptor number.
   */

  public int getIdentifier();

  /**
   *  Called from either client or server in order to determine if the
   *  Interceptor is interested in being called as the result of an invocation
   *  on the particular interface number.
   */

  public boolean isInterested(int interfaceNumber);

  /**
   * Called from the client side. Should return any context information to be
   * transmitted to the server. This method is called for every client
   * interceptor before the request is sent to the server.
   *
   * @return a Java object that represents context for the active interceptor.
   *         The object must be serializable.
   * @throws java.io.IOException
   *           when something is wrong
   */
  public Object  processSendRequest() throws IOException;

  /**
   * Called from server side. Called before the actual method invocation
   * happens on the server.
   *
   * @param requestContext
   *          The object returned to the client as part of sendRequest is
   *          transmitted to the server as part of the invocation. This object
   *          will be the deserialized form of the object returned from
   *          sendRequest.
   */
  public void processReceiveRequest(Object requestContext,
      RMIInterceptorContext rcontext) throws IOException;

  /**
   * Called from server side. This method is called after the method
   * invocation has occurred successfully on the server.
   *
   * @return Return any context information that should be transmitted to the
   *         client. This object is embedded in the response stream.
   */
  public Object  processSendReply() throws IOException;

  /**
   * Called from the server side. This method is called when an invocation has
   * thrown an exception.
   *
   * @param t
   *          The exception thrown
   */
  public void sendException(Throwable t)
      throws com.dorbevel.server.rmi.InterceptorNotificationException;

  /**
   * Called from client side when processing a reply from the server. The value
   * returned from processSendReply is passed back to this method.
   *
   * @param reply
   *          The object returned from processSendReply() on the server side. It
   *          is the deserialized form of this object.
   */
  public void processReceiveReply(Object reply) throws IOException;

  /**
   * Called from the client side. This method is called when an invocation has
   * thrown an exception on the server side. Interceptor's may be notified
   * beginaning with the innermost interceptor first (if more than one
   * interceptor was registered) and working out to the outermost (or first)
   * interceptor.
   *
   * @param t
   *          The exception thrown by the server.
   */
  public void receiveException(Throwable t)
      throws com.dorbevel.server.rmi.InterceptorNotificationException;
}
