/*
 * Callback passed to doSecureOp; both hooks return null unless a subclass overrides them.
 */
package com.dorbevel.server.jms;

public abstract class SecureOperation
{
  public Object execute()
    throws Exception
  {
    return null;
  }

  public Object executeNoException()
  {
    return null;
  }
}
