/*
 * Carries a home's binding path across the wire and turns it into an
 * EJBHomeRemoteInvocationHandler on the receiving side; the path is written after the superclass
 * state and read back in the same order.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.ObjectInfo;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.server.rmi.RemoteInvocationHandler;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class EJBHomeObjectInfo extends ObjectInfo {
	/**
	 * Leaves the path null until readExternal fills it.
	 */
	public EJBHomeObjectInfo() {
		super();
	}

	public EJBHomeObjectInfo(String bindingPath) {
		super();

		this.m_bindingPath = bindingPath;
	}

	public RemoteInvocationHandler createRemoteInvocationHandler(RMIClientConnection connection, RMIContext context) {
		return new EJBHomeRemoteInvocationHandler(connection, context, this.m_bindingPath);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// writeUTF rejects null, so the path must be set before serializing.
		out.writeUTF(this.m_bindingPath);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		this.m_bindingPath = in.readUTF();
	}

	private String m_bindingPath;

	public static final long serialVersionUID = 2676799332747648088L;
}
