/*
 * Named-object invocation handler that keeps the RMIContext it was built with, so
 * getContextEnvironment can return that context's environment.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.NamedObjectRemoteInvocationHandler;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIContext;

import java.util.Hashtable;

import javax.naming.NamingException;

public class EJBHomeRemoteInvocationHandler extends NamedObjectRemoteInvocationHandler {
	public EJBHomeRemoteInvocationHandler(RMIClientConnection connection, RMIContext context, String bindingPath) {
		super(connection, context, bindingPath);
		this.context = context;
	}

	public Hashtable getContextEnvironment() throws NamingException {
		return this.context.getEnvironment();
	}

	/**
	 * Separate copy of the context given to the superclass, read only by getContextEnvironment.
	 */
	private RMIContext context;
}
