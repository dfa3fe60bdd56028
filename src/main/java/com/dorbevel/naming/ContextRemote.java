/*
 * Declares a naming-context API that can be called over RMI, taking plain string names instead of
 * Name objects. Every method declares RemoteException, as RMI requires, alongside NamingException
 * for naming failures.
 */
package com.dorbevel.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.naming.NamingException;

public interface ContextRemote extends Remote
{
  /**
   * Returns a ContextRemote rather than a local Context, so callers keep working through the
   * remote interface.
   */
  public ContextRemote createSubcontext(String name)
    throws RemoteException, NamingException;

  public void destroySubcontext(String name) throws RemoteException, NamingException;

  public Object lookup(String name) throws RemoteException, NamingException;

  public void bind(String name, Object obj)
    throws RemoteException, NamingException;

  public void rebind(String name, Object obj)
    throws RemoteException, NamingException;

  public void unbind(String name) throws RemoteException, NamingException;

  public void rename(String oldName, String newName)
    throws RemoteException, NamingException;

  public Map list(String name) throws RemoteException, NamingException;

  public Map listBindings(String name) throws RemoteException, NamingException;

  public void storeToParent() throws RemoteException, NamingException;
}
