/*
 * Checked exception whose only state is the message passed to its constructor.
 */
package com.dorbevel.server.rmi;

public class RMILoginFailedException extends Exception
{
  public RMILoginFailedException(String msg)
  {
    super(msg);
  }

}
