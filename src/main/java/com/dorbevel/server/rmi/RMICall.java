/*
 * Tracks one remote call's id, queue position, response and recorded exception, and captures a
 * class loader for the call. Exceptions are recorded as client, server or application exceptions,
 * and only the first two set systemExceptionOccurred. Later, one of the two throwRecordedException
 * forms logs and rethrows the recorded exception. The first follows naming-style rules; the second
 * checks it against a reflected method's declared exceptions.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.util.logging.Logger;

import javax.naming.NamingException;

import oracle.j2ee.rmi.RMIMessages;

class RMICall
{
  private static Logger m_logger = oracle.j2ee.util.TraceLogger.getLogger(RMICall.class);

  int id = -1;
  int queuePos;

  Object response;
  private Throwable exception;
  boolean systemExceptionOccurred;
  boolean responded;

  Class type;

  Long objectId = new Long(-1L);

  private java.lang.ClassLoader m_classloader;

  RMICall (boolean responded, int id, int queuePos)
  {
    this.responded = responded;
    this.id = id;
    this.queuePos = queuePos;

    // Captured at construction, so the loader is that of the creating thread, falling back to this
    // class's own loader when the thread has none.
    java.lang.ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();

    m_classloader = (contextClassLoader != null) ? contextClassLoader : getClass().getClassLoader();
  }

  @Override
  public String toString ()
  {
    return "[RMICall: " + id + ", " + queuePos + ", " +
      ((response == null) ? "null" : response.getClass().getName()) + ", " +
      ((exception == null) ? "null" : exception.toString()) + "]";
  }

  ClassLoader getClassLoader ()
  {
    return m_classloader;
  }

  void recordClientException (Throwable throwable)
  {
    exception = throwable;
    systemExceptionOccurred = true;
  }

  void recordServerException (Throwable throwable)
  {
    exception = throwable;
    systemExceptionOccurred = true;
  }

  void recordApplicationException (Throwable throwable)
  {
    exception = throwable;
  }

  void throwRecordedException () throws IOException, NamingException
  {
    if (exception == null)
    {
      return;
    }

    RMIMessages.finerThrowable(exception);
    EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER();

    if (exception instanceof IOException)
    {
      throw (IOException)exception;
    }

    if (exception instanceof NamingException)
    {
      throw (NamingException)exception;
    }

    if (exception instanceof RuntimeException)
    {
      throw (RuntimeException)exception;
    }

    // Anything else, such as an Error or a checked exception, is wrapped in a NamingException with
    // the original as root cause.
    NamingException e = new NamingException(exception.getMessage());

    e.setRootCause(exception);

    throw e;
  }

  private void EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER ()
  {
    RMIMessages.EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER(exception);
    // fillInStackTrace replaces the recorded trace with this thread's current one.
    exception.fillInStackTrace();
  }

  @SuppressWarnings("rawtypes")
  void throwRecordedException (java.lang.reflect.Method method) throws Throwable
  {
    if (exception == null)
    {
      return;
    }

    RMIMessages.finerThrowable(exception);
    EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER();

    if ((exception instanceof RuntimeException) || (exception instanceof Error) || (exception instanceof RMIConnectionException))
    {
      throw exception;
    }

    // Example: if the method declares IOException and a FileNotFoundException was recorded, it is
    // thrown unchanged. An undeclared checked exception is wrapped in a remote exception instead.
    Class[] exceptionTypes = method.getExceptionTypes();

    if (exceptionTypes != null)
    {
      for (int i = 0; i < exceptionTypes.length; i++)
      {
        if (exceptionTypes[i].isAssignableFrom(exception.getClass()))
        {
          throw exception;
        }
      }
    }

    throw new oracle.oc4j.rmi.OracleRemoteException("Invocation error: " + exception, exception);
  }

  Throwable getException ()
  {
    return exception;
  }
}
