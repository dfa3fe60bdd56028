/*
 * Carries a stateless session's binding path and turns it into a
 * StatelessSessionRemoteInvocationHandler; the path is written with writeUTF after the superclass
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

public class StatelessSessionObjectInfo extends ObjectInfo {
	/**
	 * Leaves the path null until readExternal fills it; writeUTF would reject it if written unset.
	 */
	public StatelessSessionObjectInfo() {
		super();
	}

	public StatelessSessionObjectInfo(String bindingPath) {
		super();

		this.bindingPath = bindingPath;
	}

	/**
	 * Only the path is passed, since the handler obtains each bean by calling create on the home.
	 */
	public RemoteInvocationHandler createRemoteInvocationHandler(RMIClientConnection connection, RMIContext context) {
		return new StatelessSessionRemoteInvocationHandler(connection, context, this.bindingPath);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		out.writeUTF(this.bindingPath);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		this.bindingPath = in.readUTF();
	}

	public String bindingPath;

	public static final long serialVersionUID = 2676799332747648088L;
}
