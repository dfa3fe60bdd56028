package com.dorbevel.server.rmi;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Stands for the application server's own use of this package's ORMI protocol (the server cannot
 * be had): the login of a connection at protocol version 1.minor, read as a server reads it or
 * given as a client gives it (the stand-in's HTTP tunnel logs in for its client), and the
 * arguments and return values of a remote invocation in that version's form. The stand-in server
 * (standin) goes through here.
 */
public final class StandInServerSide
{
    private StandInServerSide()
    {
    }

    /** Reads the user and password (from 1.2 the password encrypted after a key exchange). */
    public static Credentials receiveCredentials(int minor, InputStream in, OutputStream out) throws IOException
    {
        return version(minor).receiveCredentials(in, out);
    }

    public static void sendCredentials(int minor, String user, String password, InputStream in, OutputStream out)
        throws IOException
    {
        version(minor).createCredentials(user, password).send(in, out);
    }

    /**
     * Reads a value of the type given (in 1.1 an Object goes in a stream of its own, whose classes
     * are resolved through in's class loader: in must then be a ClassLoaderObjectInputStream).
     */
    public static Object readValue(int minor, Class type, ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        return protocol(minor).readValue(type, in);
    }

    public static void writeValue(int minor, Class type, Object value, ObjectOutputStream out) throws IOException
    {
        protocol(minor).writeValue(type, out, value);
    }

    /** The protocol with its objects (de)serialized as version 1.minor does it. */
    private static RMIProtocol protocol(int minor) throws IOException
    {
        final RMIProtocol.Version version = version(minor);
        return new RMIProtocol(null)
        {
            void writeObject(ObjectOutput out, Class type, Object value) throws IOException
            {
                version.marshallParameter(out, type, value);
            }

            Object readObject(ObjectInputStream in, Class type) throws IOException, ClassNotFoundException
            {
                return version.unmarshallParameter(in, type);
            }
        };
    }

    private static RMIProtocol.Version version(int minor) throws IOException
    {
        for (int i = 0; i < RMIProtocol.KNOWN_VERSIONS.length; i++)
        {
            if (RMIProtocol.KNOWN_VERSIONS[i].getMinor() == minor)
                return RMIProtocol.KNOWN_VERSIONS[i];
        }
        throw new IOException("No ORMI version 1." + minor);
    }
}
