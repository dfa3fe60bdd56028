/*
 * Contract for objects that expose the RemoteInvocationHandler behind them.
 */
package com.dorbevel.server.rmi;

public interface DorbevelRemote
{
  public RemoteInvocationHandler getInvocationHandler();
}
