/*
 * Remote home declaring a no-arg create; callers must handle CreateException and RemoteException.
 */
package com.dorbevel.server.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface StatelessSessionDefaultRemoteHome extends EJBHome {
	Object create() throws CreateException, RemoteException;
}
