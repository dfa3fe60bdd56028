/*
 * Carries an entity's binding path and primary key and turns them into an
 * EntityRemoteInvocationHandler; both follow the superclass state, path first, then key.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.ObjectInfo;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.server.rmi.RemoteInvocationHandler;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class EntityObjectInfo extends ObjectInfo {
	/**
	 * Leaves both fields null until readExternal fills them.
	 */
	public EntityObjectInfo() {
		super();
	}

	public EntityObjectInfo(String bindingPath, Object primaryKey) {
		super();

		this.bindingPath = bindingPath;
		this.primaryKey = primaryKey;
	}

	/**
	 * The handler receives the same path and key, which it later uses to find the entity again.
	 */
	public RemoteInvocationHandler createRemoteInvocationHandler(RMIClientConnection connection, RMIContext context) {
		return new EntityRemoteInvocationHandler(connection, context, this.bindingPath, this.primaryKey);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		out.writeUTF(this.bindingPath);
		// The key goes through writeObject, so it must be serializable; readExternal reads it back
		// with readObject at this same position.
		out.writeObject(this.primaryKey);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		this.bindingPath = in.readUTF();
		this.primaryKey = in.readObject();
	}

	public String bindingPath;
	public Object primaryKey;

	public static final long serialVersionUID = 2676799332747648088L;
}
