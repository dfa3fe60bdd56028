package com.dorbevel.server.jms;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Stands for the JMS server's own use of this package (the server cannot be had): its
 * configuration builds the connection factories, whose constructors only this package may call,
 * and its connection handling reads and writes the wire's messages, session ids and serialized
 * objects the way the client's JMSRemoteServer writes and reads them. The stand-in JMS server
 * (standin.jms) goes through here.
 */
public final class StandInServerSide
{
    private StandInServerSide()
    {
    }

    /**
     * The six factories a server configuration binds, each pointing at the JMS listener at
     * addr:port over plain TCP, keyed by their usual names: QueueConnectionFactory,
     * TopicConnectionFactory, ConnectionFactory and the XA forms. user and pass (may be null) are
     * what createConnection() with no arguments logs in with.
     */
    public static Map<String, Object> connectionFactories(InetAddress addr, int port, String user, String pass)
    {
        return connectionFactories(addr, port, null, user, pass);
    }

    /**
     * The same six factories with a tunnel: an http://host:port/path URL makes their connections
     * post every command to that URL (HTTPJMSRemoteServer) for the JMS server at addr:port; null
     * is plain TCP.
     */
    public static Map<String, Object> connectionFactories(InetAddress addr, int port, String tunnel, String user, String pass)
    {
        Map<String, Object> factories = new LinkedHashMap<String, Object>();
        factories.put("QueueConnectionFactory",
            new DorbevelQueueConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null, false));
        factories.put("TopicConnectionFactory",
            new DorbevelTopicConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null, false));
        factories.put("ConnectionFactory",
            new DorbevelConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null, false));
        factories.put("XAQueueConnectionFactory",
            new DorbevelXAQueueConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null));
        factories.put("XATopicConnectionFactory",
            new DorbevelXATopicConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null));
        factories.put("XAConnectionFactory",
            new DorbevelXAConnectionFactory(addr, port, tunnel, null, null, null, null, null, user, pass, null));
        return factories;
    }

    /** Reads a message in the form DorbevelMessage.writeTo writes it (type byte first). */
    public static DorbevelMessage readMessage(DataInput in) throws IOException, JMSException
    {
        return DorbevelMessage.readMessage(in);
    }

    public static void writeMessage(DorbevelMessage msg, DataOutput out) throws IOException
    {
        msg.writeTo(out);
    }

    /** Reads a session id as the protocol given (the current or the older cookie) writes it. */
    public static SessionID readSessionID(int protocol, DataInput in) throws IOException
    {
        return SessionID.readSessionID(protocol, in);
    }

    /** An int length and the object's Java serialization; length 0 is null. */
    public static Serializable readObject(DataInputStream in) throws IOException
    {
        return JMSUtils.read(in);
    }

    public static void writeObject(Serializable obj, DataOutputStream out) throws IOException
    {
        JMSUtils.write(obj, out);
    }

    /** The oc4j.jms.* settings of this JVM, as Knobs prints them. */
    public static String knobs()
    {
        return Knobs.makeString();
    }
}
