/*
 * Deserializes data a client connection receives, replacing each ObjectInfo in the stream with the
 * object that the RMIClientConnection resolves for it, using this stream's class loader; every
 * other object passes through unchanged.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.io.ClassLoaderObjectInputStream;

import java.io.IOException;
import java.io.InputStream;

public class RMIClientInputStream extends ClassLoaderObjectInputStream {
    private RMIClientConnection m_connection;

    public RMIClientInputStream(InputStream in, RMIClientConnection connection)
            throws IOException {
        super(in, null);
        // Without this call, ObjectInputStream never invokes resolveObject.
        enableResolveObject(true);

        m_connection = connection;
    }


    public Object resolveObject(Object object) throws IOException {

        if (object instanceof ObjectInfo) {
            ObjectInfo oi = (ObjectInfo)object;

            return m_connection.getBoundObject(oi, getClassLoader());

        } else {
            return object;
        }
    }
}
