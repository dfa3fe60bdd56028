/*
 * Checked exception that carries a message and an underlying cause.
 */
package com.dorbevel.server.rmi;

public class InterceptorNotificationException extends Exception
{

  public InterceptorNotificationException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
