/*
 * Carries a stateful session's binding path, id and checksum and turns them into a
 * StatefulSessionRemoteInvocationHandler. After the superclass state it writes the path with
 * writeUTF and then the two longs; readExternal must read them in that same order.
 */
package com.dorbevel.server.ejb;

import com.dorbevel.server.rmi.ObjectInfo;
import com.dorbevel.server.rmi.RMIClientConnection;
import com.dorbevel.server.rmi.RMIContext;
import com.dorbevel.server.rmi.RemoteInvocationHandler;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class StatefulSessionObjectInfo extends ObjectInfo {
	public StatefulSessionObjectInfo() {
		super();
	}

	public StatefulSessionObjectInfo(String bindingPath, long id, long checksum) {
		super();

		this.bindingPath = bindingPath;
		this.id = id;
		this.checksum = checksum;
	}

	public RemoteInvocationHandler createRemoteInvocationHandler(RMIClientConnection connection, RMIContext context) {
		return new StatefulSessionRemoteInvocationHandler(connection, context, this.bindingPath, this.id, this.checksum);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// Swapping id and checksum here without swapping the reads would still deserialize, but
		// each field would get the other's value.
		out.writeUTF(this.bindingPath);
		out.writeLong(this.id);
		out.writeLong(this.checksum);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		this.bindingPath = in.readUTF();
		this.id = in.readLong();
		this.checksum = in.readLong();
	}

	public String bindingPath;
	public long id;
	public long checksum;

	public static final long serialVersionUID = 2676799332747648088L;
}
