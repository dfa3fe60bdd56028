/*
 * Serializes outgoing client data. A DorbevelRemote whose invocation handler belongs to this same
 * connection is written as a CallbackReference holding the handler's id; any other object is left
 * to RMIOutputStream's replacement.
 */
package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.OutputStream;

public class RMIClientOutputStream extends RMIOutputStream {
    private RMIClientConnection m_connection;

    public RMIClientOutputStream(OutputStream out, RMIClientConnection connection)
            throws IOException {
        super(out);

        m_connection = connection;
    }

    /**
     * No stream header is written, so the reading side must not expect one.
     */
    protected void writeStreamHeader() throws IOException { }

    protected Object replaceObject(Object object) throws IOException {
        if (object instanceof DorbevelRemote) {
            DorbevelRemote dorbevelRmi = (DorbevelRemote)object;
            RemoteInvocationHandler proxy = dorbevelRmi.getInvocationHandler();

            if (proxy.connection == m_connection)
                return new CallbackReference(proxy.getId());
        }

        return super.replaceObject(object);
    }


}
