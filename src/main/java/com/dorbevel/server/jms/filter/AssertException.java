/*
 * Filter exception that keeps a second exception in ex, separate from the message passed up.
 */
package com.dorbevel.server.jms.filter;

public class AssertException extends GeneralException
{
  protected Exception   ex;

  public AssertException(String msg, Exception ex)
  {
    super (msg);
    this.ex = ex;
  }
}
