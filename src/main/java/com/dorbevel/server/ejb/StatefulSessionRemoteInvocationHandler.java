/*
 * Invocation handler for a stateful session. On connection loss it retries once: it asks a session
 * container, looked up by binding path, for the same session by id and checksum. Migrated sessions
 * go through handleRecovery instead. A per-call success flag decides whether a failed void call
 * counts as done.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.DorbevelRemote;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.server.rmi.RMIContext;

import java.lang.reflect.Method;

public class StatefulSessionRemoteInvocationHandler extends EJBHomeRemoteInvocationHandler {
	public StatefulSessionRemoteInvocationHandler(RMIClientConnection connection, RMIContext context, String bindingPath, long id, long checksum) {
		super(connection, context, bindingPath);

		this.id = id;
		this.checksum = checksum;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Cleared at the start of each call, so only a setTransactionSucceeded made during this
		// call counts.
		this.transactionSucceeded = false;

		try {
			return super.invoke(proxy, method, args);
		} catch(SessionMigratedException nsoe) {
			return handleRecovery(new RMIConnectionException("Migrated EJB session", 1), proxy, method, args);
		} catch(RMIConnectionException rmiConnectionException) {
			System.out.println("Primary Server went down going to get a fresh object elsewhere in the cluster");
			// The retry targets the fresh session; a second failure is not caught here.
			return super.invoke(getFreshObject(), method, args);
		}
	}

	protected DorbevelRemote getFreshObject() throws Throwable {
		this.connection.getServer().shuffleConnections();

		SessionContainer manager = (SessionContainer)super.getFreshObject();
		try {
			if(manager == null)
				return null;

			return (DorbevelRemote)manager.getRemoteSession(this.id, this.checksum);
		} catch (Throwable e) {
			throw e;
		}

	}

	public int hashCode() {
		// Keeps only the low 32 bits of id, so 4294967297 hashes to 1.
		return (int)this.id;
	}

	public void setTransactionSucceeded() {
		this.transactionSucceeded = true;
	}

	protected Object handlePostInitialRecovery(RMIConnectionException rmiConnectionException, Object proxy, Method method, Object[] args) throws Throwable {
		// Returns null in place of the failure only when this call's transaction succeeded and the
		// method returns void; otherwise it rethrows.
		if (!this.transactionSucceeded || (method.getReturnType() != Void.TYPE)) {
			throw rmiConnectionException;
		}
		return null;
	}

	protected long id;
	protected long checksum;

	protected boolean transactionSucceeded;
}
