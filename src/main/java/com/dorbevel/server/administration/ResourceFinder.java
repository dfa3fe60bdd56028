package com.dorbevel.server.administration;

import com.dorbevel.server.deployment.ResourceReference;
import com.dorbevel.server.ejb.deployment.EJBReference;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.naming.Context;

/**
 * Remote contract for locating resources and EJB bindings. Every method except
 * getJCAConnectionResource declares RemoteException, so callers must handle remote failure.
 */
public interface ResourceFinder extends Remote {

  /**
   * Second lookup name for this interface alongside JNDI_NAME. Both constants must stay unchanged
   * for callers that look it up by string.
   */
  public static final String JNDI_NAME_FOR_PREVIOUS_RELEASES =
    "java:comp/ResourceFinder";

  public static final String JNDI_NAME =
    "oc4j:internal/ResourceFinder";

  public Set getLocations(String resource)
    throws RemoteException, InstantiationException;

  public String getLocation(String application,String lookupName)
    throws RemoteException, InstantiationException;

  /**
   * Returns same instance
   */
  public Map getLocations(Map lookupNames)
    throws RemoteException, InstantiationException;

  /**
   * This will return a local string path or a remote URL address.
   */
  public String getLocation(EJBReference reference)
    throws InstantiationException,RemoteException;

  /**
   * This will return a remote object location or a indirect local object pointer
   * pointing to an orion.jndi compatible datastructure.
   */
  public Object getEjbBinding(EJBReference reference)
    throws InstantiationException,RemoteException;

  /**
   * Return the requested resource.
   */
  public Object getJCAConnectionResource(Context initialContext,String oc4jInstance,ResourceReference reference)
    throws InstantiationException;

  public EJBHome getEJBHome(String server,
			    String application, String module, String jndiName,
			    String iCommand, boolean db )
    throws RemoteException, InstantiationException;

}
