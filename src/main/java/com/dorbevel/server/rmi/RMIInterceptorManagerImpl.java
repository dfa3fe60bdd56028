package com.dorbevel.server.rmi;

import com.dorbevel.util.LongHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * RMIInterceptorManagerImpl is an implementation of
 * RMIInterceptorManager.
 */

class RMIInterceptorManagerImpl implements RMIInterceptorManager
{
  /**
   * Maximum size in bytes of interceptor data.
   */
  static final int MAX_INTERCEPTOR_DATA_BYTES = 5 * 1024 * 1024;

  /**
   * List of registered interceptors. The presence of these interceptors in this
   * list signals that they wish to participate in the invocation process.
   */
  private ArrayList m_registrations = new ArrayList();

  /**
   * The class is looked up by name once and cached in m_cachedClass to name the logger. A lookup
   * failure aborts class initialization with NoClassDefFoundError.
   */
  static Logger m_logger
    = TraceLogger.getLogger(RMIInterceptorManagerImpl.m_cachedClass != null
       ? RMIInterceptorManagerImpl.m_cachedClass
       : (m_cachedClass = RMIInterceptorManagerImpl.classForName
          ("com.dorbevel.server.rmi.RMIInterceptorManagerImpl"))
     );

  /**
  *
  * clear any existing list of interceptors
  */
  void reset()
  {
    // Only registrations are cleared. Lists already stored under call ids keep their
    // InterceptorInfo objects.
    m_registrations.clear();
  }

  /**
   * Register an interceptor.
   *
   * @param rmiInterceptor
   *          the interceptor to be registered.
   */
  void registerInterceptor(RMIInterceptor rmiInterceptor)
  {
    m_registrations.add(rmiInterceptor);
  }

  /**
  *
  * Register a list of interceptors
  */
  void registerInterceptors(Collection registry)
  {
    Iterator itr = registry.iterator();

    while(itr.hasNext())
    {
      registerInterceptor((RMIInterceptor)itr.next());
    }
  }

  /**
   * Returns the live list, not a copy, so changes made through it alter later registrations.
   */
  List getRegisteredInterceptors()
  {
    return m_registrations;
  }


  /**
   * Process registered interceptors by calling processSendRequest method of
   * each registered interceptor. If any interceptors indicate they have
   * contextual information to send to the server, that information is sent to
   * the output stream.
   *
   * @param interceptorList -- caches list of interceptors on client 
   *               indexed on client call id
   *
   * @param objOutputStream
   *          the output stream to write to.
   * @param ifaceNumber
   *          interface number in which method is defined : invoked on
   * @param callId
   *          this request's unique transid
   *
   * @throws com.dorbevel.server.rmi.RMIInterceptorException
   */
  public void fireSendRequestInterceptor(LongHashMap interceptorList,
                                            java.io.ObjectOutputStream objOutputStream,
                                            int ifaceNumber, 
                                            int callId)
    throws RMIInterceptorException
  {

    // Interceptors are called in registration order, and only those interested in ifaceNumber take
    // part.
    final int count = m_registrations.size();
    List interestedInterceptors = new ArrayList();

    try
    {
      for (int i = 0; i < count; i++)
      {
        RMIInterceptor interceptor = (RMIInterceptor) m_registrations.get(i);
        if (interceptor.isInterested(ifaceNumber))
        {
          doSendRequest(new InterceptorInfo(interceptor), interestedInterceptors, objOutputStream);
        } /* end if */
      }

      // The list is stored under callId only after every interceptor succeeded. On failure neither
      // the list nor the end marker is written.
      interceptorList.put(callId, interestedInterceptors);
      writeNoMoreContextsMarker(objOutputStream);
    }
    catch (RMIInterceptorException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RMIInterceptorException("Exception occurred invoking send interceptor", e);
    }

  }

  /**
   * An interceptor joins the list only after processSendRequest returns. On failure,
   * receiveException reaches only the earlier ones, last first, and the last exception raised is
   * thrown.
   */
  private void doSendRequest(InterceptorInfo interceptorInfo, List interestedInterceptors, java.io.ObjectOutputStream objOutputStream)
      throws Exception
  {
    try
    {
      Object context = interceptorInfo.getInterceptor().processSendRequest();

      interestedInterceptors.add(interceptorInfo);
      if (context != null)
      {
        // Each context is written as true, then the identifier as an int, then the object. A null
        // context writes nothing.
        objOutputStream.writeBoolean(true);
        objOutputStream.writeInt(interceptorInfo.getIdentifier());
        objOutputStream.writeObject(context);
      } /* end if */
    }
    catch (Exception e)
    {
      callReceiveException(e, interestedInterceptors);
    }
  }

  /**
   * Process registered interceptors by calling receiveReply method of each
   * registered interceptor. The result returned from the server is passed in as
   * the method parameter.
   *
   * @param interceptorList 
   *          This is the interceptor list associated with the
   *          client request context. This is extracted from the global registry cache.
   *
   * @param id
   *          The id associated with this processing. This id is used to locate
   *          the interceptor registry corresponding to the initiated client
   *          request.
   */
  public void fireReceiveReplyInterceptor(LongHashMap interceptorList, int id) throws RMIInterceptorException
  {
    try
    {
      // The entry is removed, so a second call for the same id finds nothing and returns.
      ArrayList list = (ArrayList) interceptorList.remove(id);
      if (list == null)
        return;

      for (int i = list.size() - 1; i >= 0; i--)
      {
        // Removing before the call leaves only earlier interceptors in the list. A failure is
        // passed to those, last first, and then ends the loop.
        InterceptorInfo interceptorInfo = (InterceptorInfo) list.remove(i);
        doReceiveReply(interceptorInfo, list);
      } /* end for */
    }
    catch (Exception e)
    {
      throw new RMIInterceptorException("Exception occurred making receiveReply notifications", e);
    }
  }

  /**
   * For each registered interceptor for the given remote call id, call
   * processReceiveRequest method. The remote call id was passed in on each
   * previous call and can be used to locate queue state specific to this
   * invocation.
   *
   * @param interceptorList
   *          the interceptor list
   * @param id
   *          mainly the id corresponding to the call id as mapped on to a given subsystem
   */
  public void fireReceiveRequestInterceptor(LongHashMap interceptorList, int id,  RMIInterceptorContext rcontext)
      throws RMIInterceptorException
  {
    try
    {
      // This uses get, not remove, so the entry stays for fireSendReplyInterceptor or
      // fireSendExceptionInterceptor.
      ArrayList list = (ArrayList) interceptorList.get(id);
      if (list == null)
        return;

      int length = list.size();
      for (int i = 0; i < length; i++)
      {
        InterceptorInfo interceptorInfo = (InterceptorInfo) list.get(i);
        // Runs in forward order. On failure the earlier interceptors get sendException and the
        // loop ends. Later ones stay unmarked, so the reply pass skips them.
        doReceiveRequest(interceptorInfo, i,  list, rcontext);
      }
    }
    catch (Exception e)
    {
      throw new RMIInterceptorException("Exception occurred making interceptor receive notifications", e);
    }
  }

  /**
   * Call each registered interceptor's sendReply method, and if any known
   * registered interceptor has context information to send to the client, place
   * it on the response stream.
   *
   * @param interceptorList
   *          the server side interceptor list
   * @param callId
   *          call id relative to an operation
   */
  public void fireSendReplyInterceptor( LongHashMap interceptorList,
                                        RMIOutputStream rmiOutputStream,
                                        int callId)
      throws IOException
  {
    try
    {
      // The leading true tells fireReadReplyInterceptor that contexts follow.
      writeNormalResponseMarker(rmiOutputStream);

      List interestedInterceptors = (List) interceptorList.remove(callId);
      if (interestedInterceptors != null)
      {
        // Runs from last to first, and only for interceptors whose processReceiveRequest
        // completed.
        for (int i = interestedInterceptors.size() - 1; i >= 0; i--)
        {
          InterceptorInfo interceptorInfo = (InterceptorInfo) interestedInterceptors.get(i);
          if (!interceptorInfo.didReceiveNotificationComplete())
            continue;

          try
          {
            Object context = interceptorInfo.getInterceptor().processSendReply();
            interceptorInfo.setContext(context);
          }
          catch (Exception e)
          {
            // Earlier interceptors get sendException and the exception is rethrown. That ends the
            // loop and skips writeInterceptorContexts, and the caller sees an IOException.
            callSendException(e, i - 1, interestedInterceptors);
          }
        } /* end for */

        // Contexts go out in list order, whatever order processSendReply ran in.
        writeInterceptorContexts(rmiOutputStream, interestedInterceptors);

      } /* end if */
    }
    catch (java.io.IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      java.io.IOException ioe = new java.io.IOException(
          "Exception occurred invoking send reply interceptor");
      ioe.initCause(e);
      throw ioe;
    }
    finally
    {
      // The end marker is written even after a failure or when no list was stored, so the reader's
      // loop can stop.
      writeNoMoreContextsMarker(rmiOutputStream);
    }

  }


  /**
   * For each interceptor within the given interceptor queue, write its context
   * external information into the supplied output stream.
   */
  private void writeInterceptorContexts(RMIOutputStream rmiOutputStream, List interestedInterceptors)
      throws IOException
  {
    for (Iterator itr = interestedInterceptors.iterator(); itr.hasNext(); )
    {
      InterceptorInfo interceptorInfo = (InterceptorInfo) itr.next();
      if (interceptorInfo.getContext() != null)
      {
        rmiOutputStream.writeBoolean(true);
        rmiOutputStream.writeInt(interceptorInfo.getIdentifier());
        rmiOutputStream.writeObject(interceptorInfo.getContext());
      }
    }
  }

  /**
   * Read the contexts sent with a request for the interceptors interested in
   * the given interface number and store them under the given call id.
   *
   * @param interceptorList
   *          the server side interceptor list
   * @param objInputStream
   *          the object stream to read from.
   * @param ifaceNumber
   *          interface number in which method is defined
   * @param callId
   *          call id relative to an operation
   */
  public void fireReadRequestContextInterceptor(LongHashMap interceptorList,
                                                java.io.ObjectInputStream objInputStream,
                                                int ifaceNumber,
                                                int callId)
      throws IOException
  {
    // Fresh InterceptorInfo objects are made per call, so contexts and completion flags never
    // carry over between calls.
    List interestedInterceptors = getInterestedInterceptors(ifaceNumber);
    readInterceptorContexts(objInputStream, interestedInterceptors);
    interceptorList.put(callId, interestedInterceptors);
  }

  /**
   * For each returned object associated with a local interceptor implementation
   * for a given call id, set the contextual information from this reply into
   * the appropriate object so that it might be referenced during later calls to
   * receiveReply.
   *
   * @param interceptorList
   *          the interceptor list
   * @param objInputStream
   *          the object stream to read from.
   * @param callId
   *          call id relative to an operation
   *
   * @return true if processing of interceptor contexts is complete, otherwise false
   *
   * @throws java.io.IOException
   *
   */
  public boolean fireReadReplyInterceptor(LongHashMap interceptorList, java.io.ObjectInputStream objInputStream,
      int callId)
      throws IOException
  {
    // if the normal content marker is not true, then quit immediately.
    if (!objInputStream.readBoolean())
    {
      // False is the exception-response marker, and no contexts follow it.
      return true;
    }

    try
    {
      // A missing entry gives a null list. The contexts are still read off the stream and dropped.
      ArrayList list = (ArrayList) interceptorList.get(callId);
      readInterceptorContexts(objInputStream, list);
      return false;
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      IOException ioe = new IOException("Exception occurred reading returned contexts");
      ioe.initCause(e);
      throw ioe;
    }
  }

  /**
   * For all clients and servers, read the per-call interceptor index value.
   * Place into each matching InterceptorInfo objects' content the related
   * interceptor read from the objectfStream (if any).
   *
   * @param is
   *          the object stream to read from.
   */
  private void readInterceptorContexts(java.io.ObjectInputStream is, List interestedInterceptors)
      throws IOException
  {
    int code;
    // Identifiers must not be -1, since -1 is the end value returned by getNextContextId.
    while ((code = getNextContextId(is)) != -1)
    {
      Object context = null;
      try
      {
        context = is.readObject();
      }
      catch (ClassNotFoundException e)
      {
        // A context whose class cannot be loaded is logged and stored as null, and reading
        // continues with the next entry.
        m_logger.log(Level.SEVERE, "unable to recover remote context: {0}", e.getMessage());
      }

      // Contexts for identifiers not in the list are read and discarded.
      InterceptorInfo o = getInterceptorInfo(interestedInterceptors, code);
      if (o != null)
        o.setContext(context);
    }
  }

/**
  *
  * Get the matching interceptors for the given interface number
  */
  private List getInterestedInterceptors(int ifaceNumber)
  {
    ArrayList list = new ArrayList();
    for(Iterator itr = m_registrations.iterator();itr.hasNext();)
    {
      RMIInterceptor ri = (RMIInterceptor)itr.next();
      if(ri.isInterested(ifaceNumber))
      {
        list.add(new InterceptorInfo(ri));
      }
    }

    return list;
  }

  /**
   * Return the interceptorInfo matching the given identifier.
   * If no such interceptorInfo exists, return null.
   */
  private InterceptorInfo getInterceptorInfo(List interestedInterceptors, int index)
  {
    if (interestedInterceptors == null)
      return null;

    for (Iterator itr = interestedInterceptors.iterator(); itr.hasNext();)
    {
      InterceptorInfo info = (InterceptorInfo) itr.next();
      // The first match wins, so with duplicate identifiers only the first interceptor gets the
      // context.
      if (index == info.getIdentifier())
      {
        return info;
      }
    }
    return null;
  }

  /**
   * Notifies all interceptors on the given server side call that an exception
   * was thrown by the invocation, so that interceptors may perform any
   * necessary failure processing.
   * <p>
   * Any exception raised by an interceptor is passed to the previous
   * interceptors in the chain; the last one raised is rethrown.
   *
   * @param interceptorList
   *          interceptor map
   * @param outputStream
   *          the stream to write contexts to.
   * @param callId
   *          the interceptor identification number.
   * @param exception
   *          the exception thrown.
   *
   * @throws IOException
   *           if an I/O-related error occurs.
   */
  public void fireSendExceptionInterceptor( LongHashMap interceptorList,
                                             java.io.ObjectOutputStream outputStream,
                                             int callId, Throwable exception)
      throws IOException
  {
    try
    {
      // False marks an exception response. The reader stops on it without reading contexts, so
      // none are written here.
      RMIInterceptorManagerImpl.this.writeExceptionResponseMarker(outputStream);

      // This uses get, not remove, so the entry for callId stays in the map.
      List interestedInterceptors = (List) interceptorList.get(callId);
      if (interestedInterceptors == null)
        return;

      for (int i = interestedInterceptors.size() - 1; i >= 0; i--)
      {
        // Runs from last to first, removing each entry. Interceptors whose processReceiveRequest
        // did not complete are skipped.
        InterceptorInfo o = (InterceptorInfo) interestedInterceptors.remove(i);
        if (!o.didReceiveNotificationComplete())
            continue;

        try
        {
          o.getInterceptor().sendException(exception);
        }
        catch (Exception e)
        {
          callSendException(e, interestedInterceptors.size(), interestedInterceptors);
        }
      } /* end for */
    }
    catch (Exception e)
    {
      IOException ioe = new IOException("Exception occurred invoking sendException on  interceptor");
      ioe.initCause(e);
      throw ioe;
    }
  }

  /**
   * Notifies all interceptors on the given client side call that an exception
   * was returned from the server as a result of doing the invocation
   * processing.
   * <p>
   * Any exception raised by an interceptor is passed to the remaining
   * interceptors in the chain; the last one raised is rethrown.
   *
   * @param interceptorList
   *                 the client side interceptor map
   * @param id
   *                 the interceptor identification number.
   * @param exception
   *                 the exception returned from the server.
   */
  public void fireReceiveExceptionInterceptor(LongHashMap interceptorList, int id, Throwable exception)
    throws IOException
  {
    try
    {
      List o = (ArrayList) interceptorList.get(id);
      if (o == null)
        return;

      for (int i = o.size() - 1; i >= 0; i--)
      {
        // Removing before the call means a failure reaches only earlier interceptors still in the
        // list, last first. It then ends the loop and surfaces as an IOException.
        InterceptorInfo interceptorInfo = (InterceptorInfo) o.remove(i);
        try
        {
          interceptorInfo.getInterceptor().receiveException(exception);
        }
        catch (Exception e)
        {
          callReceiveException(e, o);
        }
      } /* end for */
    }
    catch (Exception e)
    {
      IOException ioe = new IOException("Exception occurred making receiveException notifications");
      ioe.initCause(e);
      throw ioe;
    }
  }

  /**
   * Does nothing.
   *
   * @param callId
   *          the call identification number.
   * @param exception
   *          the exception returned from the server.
   */
  void receiveException(int callId, Throwable exception) throws Exception
  {
  }


  // --------------------------------------------------------------------------
  // -- local helper methods
  // --------------------------------------------------------------------------
  /**
   * Process interceptor server-side invocation on each interceptor.
   *
   * @param interceptorInfo
   * @param index
   *    the index within the interceptors array we're processing
   * @param interestedInterceptors
   *
   */
  private void doReceiveRequest(InterceptorInfo interceptorInfo, int index,
                                List interestedInterceptors, RMIInterceptorContext rcontext)
      throws Exception
  {
    try
    {
      // The interceptor is marked only after processReceiveRequest returns. That mark decides
      // whether the reply and exception passes call it.
      interceptorInfo.getInterceptor().processReceiveRequest(interceptorInfo.getContext(), rcontext);
      interceptorInfo.markReceiveNotificationComplete();
    }
    catch (Exception e)
    {
      // index - 1 leaves out the failing interceptor itself. At index 0 no one is notified and the
      // exception is simply rethrown.
      callSendException(e, index - 1, interestedInterceptors);
    }
  }

  /**
   * Process interceptor receive reply on each interceptor.
   *
   * @param interceptorInfo
   * @param interestedInterceptors
   *
   */
  private void doReceiveReply(InterceptorInfo interceptorInfo,
                              ArrayList interestedInterceptors) throws Exception
  {
    try
    {
      interceptorInfo.getInterceptor().processReceiveReply(interceptorInfo.getContext());
    }
    catch (Exception e)
    {
      callReceiveException(e, interestedInterceptors);
    }

  }

  /**
   * Read the next context id off the specified input stream.  A status is read
   * first to determine whether or not to continue reading.  If the status is
   * true, the next int value is read as the context id; otherwise, -1 is
   * returned.
   */
  private int getNextContextId(java.io.ObjectInputStream in ) throws IOException
  {
    // Matches the per-context layout: true followed by an int identifier, or false to end.
    if (in.readBoolean())
    {
       return in.readInt();
    }

    return -1;
  }

  /**
   * Write the normal response marker to the provided output stream.
   */
  private void writeNormalResponseMarker(java.io.ObjectOutputStream out ) throws IOException
  {
    // Normal and exception markers are each one boolean, true and false respectively.
    out.writeBoolean(true);
 }

  /**
   * Write the exception response marker to the provided output stream.
   */
  private void writeExceptionResponseMarker(java.io.ObjectOutputStream out ) throws IOException
  {
    out.writeBoolean(false);
  }

  /**
   * Write the end-of-context markers to the provided output streams.
   */
  private void writeNoMoreContextsMarker(java.io.ObjectOutputStream out ) throws IOException
  {
    // This is the same false value as the exception marker; the reader tells them apart by
    // position in the stream.
    out.writeBoolean(false);
  }

  /**
   * Process the supplied exception on each interceptor prior to processing the
   * server's reply.
   */
  private void callReceiveException(Exception e,
                                    List interestedInterceptors)
      throws Exception
  {

    // Each interceptor gets the most recent exception, which is replaced whenever one throws. The
    // last one is always thrown, even when no interceptor failed.
    for (int i = interestedInterceptors.size() - 1; i >= 0; i--)
    {
      try
      {
        ((InterceptorInfo) interestedInterceptors.get(i)).getInterceptor().receiveException
            (e);
      }
      catch (Exception ex)
      {
        e = ex;
      }
    } /* end for */

    throw e;
  }


  /**
   * Make a sendException callback to each interceptor, returning the last
   * encountered thrown exception down the chain.
   */
  private void callSendException(Exception e,
                                 int index,
                                 List interestedInterceptors) throws Exception
  {
    // Calls indexes from index down to 0, so a negative index calls none.
    for (int i = index; i >= 0; i--)
    {
      try
      {
        ((InterceptorInfo) interestedInterceptors.get(i)).getInterceptor().sendException(e);
      }
      catch (Exception ex)
      {
        e = ex;
      }
    }

    throw e;
  }


  /**
   * This inner class represents a wrapper object for keeping track of a
   * particular interceptor and whatever contextual data it wishes to store on
   * its behalf by each distinct invocation.
   */

  private class InterceptorInfo
  {
    /** the identifier of the interceptor. */
    private int m_index;
    /**
     * One InterceptorInfo exists per interceptor per call. The identifier is read once at
     * creation, so later changes in getIdentifier's result are not seen.
     */
    private RMIInterceptor m_interceptor = null;
    private Object m_context;
    /**
     * Stays false until processReceiveRequest returns for this call.
     */
    private boolean m_beginNotificationCompleted;

    private InterceptorInfo(RMIInterceptor interceptor)
    {
      m_index = interceptor.getIdentifier();
      m_interceptor = interceptor;
    }


    /**
     * Returns true if the provided interceptor has operated on a valid queue of
     * contents as part of the processReceiveRequest set.
     */
    private boolean didReceiveNotificationComplete()
    {
      return m_beginNotificationCompleted;
    }

    /**
     * Set a flag indicating that the server-side receiveRequest queue pass has
     * completed for this invocation.
     */
    private void markReceiveNotificationComplete()
    {
      m_beginNotificationCompleted = true;
    }

    /**
     * Stores the context for this interceptor invocation.
     */
    private void setContext(Object result)
    {
      m_context = result;
    }

    /** Retrieves the content for this interceptor invocation. */
    private Object getContext()
    {
      return m_context;
    }

    private int getIdentifier()
    {
      return m_index;
    }

    private RMIInterceptor getInterceptor()
    {
      return m_interceptor;
    }

  }

  /**
   * This field must keep no initializer. m_logger's initializer runs first and assigns it, and an
   * explicit "= null" here would run afterwards and clear it.
   */
  static Class m_cachedClass;

  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      // Rethrows ClassNotFoundException as NoClassDefFoundError, keeping the original as the
      // cause.
      throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException));
    }
  }

}
