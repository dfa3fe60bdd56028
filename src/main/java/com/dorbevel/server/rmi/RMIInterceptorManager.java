package com.dorbevel.server.rmi;

import com.dorbevel.util.LongHashMap;

/**
 * The RMIInterceptorManager is responsible for managing the invocation and
 * context queues of any interceptors (which have been registered with it) at a
 * given <code>com.dorbevel.server.rmi.Subsystem</code>. It is the
 * intermediate of any RMIInterceptor user implementations,
 * and is where their numerous states are stored as described in the
 * RMIInterceptor API.
 */

public interface RMIInterceptorManager
{
  // Client related API
  /**
   * Associate a sendRequest interceptor list given the client request
   * context.
   *
   * @param interceptorList
   *          map of interceptor lists indexed by call id
   * @param oos
   *          the output stream to write contexts to
   *
   * @throws com.dorbevel.server.rmi.RMIInterceptorException
   *
   */

  public void fireSendRequestInterceptor( LongHashMap interceptorList,
                                            java.io.ObjectOutputStream oos,
                                            int ifaceNumber,
                                            int callId) throws RMIInterceptorException;

  /**
   * Client side, after a normal reply has been read. In RMIInterceptorManagerImpl the list under
   * callId is removed, and interceptors are notified from last to first.
   */
  public void fireReceiveReplyInterceptor( LongHashMap interceptorList,
                                             int callId ) throws RMIInterceptorException;


  // Server related API

  /**
   * Read optional interceptor context data, if any, associated with the request
   * currently being read.
   *
   * <p>
   * Client -> Server call sequence for processing request contexts :
   *
   * <pre>
   *
   *         fireSendRequestInterceptor...
   *         fireReadRequestContextInterceptor
   *         fireReceiveRequestInterceptor
   *         </pre>
   *
   * <p>
   * Server -> Client return sequence :<br>
   * <code>fireSendReplyInterceptor
   * fireReceiveReplyInterceptor</code><br>
   * OR<br>
   * <code>fireSendExceptionInterceptor
   * fireReceiveExceptionInterceptor</code>
   *
   */
  public void fireReadRequestContextInterceptor(  LongHashMap interceptorList,
                                                   java.io.ObjectInputStream ois,
                                                   int ifaceNumber,
                                                   int callId) throws java.io.IOException;

  /**
   * Server side, after fireReadRequestContextInterceptor stored the list under callId. In
   * RMIInterceptorManagerImpl the entry is kept for the reply or exception step that follows.
   */
  public void fireReceiveRequestInterceptor( LongHashMap interceptorList,
                                             int callId, RMIInterceptorContext rcontext )
      throws RMIInterceptorException;

  /**
   * In RMIInterceptorManagerImpl this writes the normal-response marker, the reply contexts and an
   * end marker, and removes the callId entry.
   */
  public void fireSendReplyInterceptor( LongHashMap interceptorList,
                                          RMIOutputStream ros,
                                          int callId) throws java.io.IOException;

  /**
   * In RMIInterceptorManagerImpl this writes only the exception-response marker.
   * fireReadReplyInterceptor then returns true without reading contexts.
   */
  public void fireSendExceptionInterceptor( LongHashMap interceptorList,
                                             java.io.ObjectOutputStream oos,
                                             int callId,
                                             Throwable exception) throws java.io.IOException;

  // Client related APIs

  /**
   * Read server response related contextual information associated with
   * sendReply interceptors and populate interceptor lists.
   *
   * @param interceptorList
   *          map of interceptor lists indexed by call id
   * @param ois
   *          the input stream to read from.
   * @param callId
   *          the call id of the request
   *
   * @return true if the reply carries no interceptor contexts to process
   *
   * @throws java.io.IOException
   *          if an I/O-related exception occurs.
   */
  public boolean fireReadReplyInterceptor( LongHashMap interceptorList,
                                          java.io.ObjectInputStream ois,
                                          int callId) throws java.io.IOException;

  /**
   * Client-side counterpart of fireSendExceptionInterceptor. In RMIInterceptorManagerImpl
   * interceptors are notified from last to first.
   */
  public void fireReceiveExceptionInterceptor(  LongHashMap interceptorList,
                                                int callId,
                                                Throwable exception) throws java.io.IOException;

}
