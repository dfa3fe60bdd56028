/*
 * Remote home exposing a no-arg create that may also fail with RemoteException.
 */
package com.dorbevel.server.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface StatefulSessionDefaultRemoteHome extends EJBHome {
	Object create() throws CreateException, RemoteException;
}
