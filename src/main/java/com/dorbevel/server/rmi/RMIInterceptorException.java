package com.dorbevel.server.rmi;

/**
 * Exception raised by the RMI framework if it is unable to maintain proper
 * invocation sequencing, or if it encounters some other important structural
 * problem with one or more interceptors registered with a given invocation. If
 * a user's interceptor throws an exception, the exception must be wrapped in
 * this type of exception.
 */

public class RMIInterceptorException extends Exception
{
  /**
   * The message is the cause's toString, or null when the cause is null, as with
   * Exception(Throwable).
   */
  public RMIInterceptorException(Throwable rootCause)
  {
    super( rootCause );
  }

  public RMIInterceptorException(String msg, Throwable rootCause)
  {
    super( msg, rootCause );
  }
}
