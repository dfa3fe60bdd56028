/*
 * Remote lookup of an existing session by id and checksum, either as a plain object or as an
 * EJBObject.
 */
package com.dorbevel.server.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SessionContainer extends Remote {
    Object getSession(long sessionId, long sessionChecksum) throws RemoteException;
    EJBObject getRemoteSession(long sessionId, long sessionChecksum) throws RemoteException;
}
