/*
 * Static helpers for the JMS server code. They cover a tagged binary format for primitives,
 * strings and local destinations, and Java serialization to and from byte arrays. They also
 * convert foreign JMS messages into Dorbevel ones, build and throw typed exceptions through
 * reflection, and provide host, ID, domain and formatting utilities. Writers and readers come in
 * matched pairs (cuteWrite/cuteRead, packWrite/packRead, write/read, toBytes/toSerializable), so
 * any change to one side's byte layout must be made on the other side as well. Shared mutable
 * state consists of two config-backed fields updated by listeners, the fast-ID counter guarded by
 * the prefix lock, lazily cached Class objects and the daemon-thread set. Several static fields
 * read configuration through JMSServerProxy while the class initializes, so the proxy must already
 * be reachable when JMSUtils is first touched.
 */
package com.dorbevel.server.jms;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.util.ConfigUtils;
import com.dorbevel.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TransactionInProgressException;
import javax.transaction.xa.XAException;

import oracle.j2ee.util.UUID;

import org.w3c.dom.Node;

// JMSUtils is a class holding various utilities that
// are used frequently in the DorbeVel JMS class files.
// All of these are static methods of JMSUtils.

public final class JMSUtils {

    public static final int DEFAULT_JMS_PORT = 9127; // port to use if not specified.
    /**
     * The value returned by listenToConfigProperty sets the initial flag, and the registered
     * listener calls setJ2ee14 whenever the property changes later. getJ2ee14 therefore always
     * reads the current setting, and assertNotContainer uses it.
     */
    public static boolean s_j2ee14 =
        ((Boolean)getProxy().getPropertiesController().listenToConfigProperty("oc4j.jms.j2ee14",
                                                                              new ConfigPropertyListener() {
            public void onConfigPropertyChange(final ConfigPropertyEvent event) {
                setJ2ee14(((Boolean)event.getPropertyValue()).booleanValue());
            }
            })).booleanValue();

    /**
     * Each value written by packWrite or cuteWrite starts with one of these tag bytes, and the
     * readers switch on the same values. They are part of the stream format, so changing one makes
     * bytes written with the old value unreadable.
     */
    static final byte DATA_NULL        = 0;
    static final byte DATA_BOOLEAN     = 1;
    static final byte DATA_BYTE        = 2;
    static final byte DATA_BYTES       = 3;
    static final byte DATA_CHAR        = 4;
    static final byte DATA_DOUBLE      = 5;
    static final byte DATA_FLOAT       = 6;
    static final byte DATA_INT         = 7;
    static final byte DATA_LONG        = 8;
    static final byte DATA_SHORT       = 9;
    static final byte DATA_STRING      = 10;
    static final byte DATA_DEST        = 11;
    static final byte DATA_NEW_STRING  = 12; // allows > 64K long strings
    /**
     * This evaluates to 16383 chars. DataOutput.writeUTF rejects a string whose modified UTF-8
     * form is longer than 65535 bytes, and one char takes at most three bytes, so a chunk of this
     * many chars always fits. packWrite splits any longer string into chunks of this size.
     */
    static final int  UTF_MAX_LENGTH   = (64 * 1024) / 4 - 1;

    /**
     * This is the ceiling for the doubling backoff in delaySome, so its unit is the one
     * Thread.sleep takes. It starts from the config value and is replaced through setMessagePoll
     * when the property changes.
     */
    static long s_messagePoll =
        ((Long)getProxy().getPropertiesController().listenToConfigProperty("oc4j.jms.messagePoll",
                                                                           new ConfigPropertyListener() {

            public void onConfigPropertyChange(final ConfigPropertyEvent event) {
                setMessagePoll(((Long)event.getPropertyValue()).longValue());
            }
            })).longValue();

    // Keys of state variables passed by Dorbevel.

    static final String CLIENT_ID     = "Oc4jJMS.clientID"; // client ID
    static final String CONNECTION_ID = "Oc4jJMS.connectionID"; // connection ID
    static final String DO_CLONE      = "Oc4jJMS.doClone"; // should we clone

    // Compares by toString; used by sortXMLs.

    private static final ToStringCmp s_cmp = new ToStringCmp();

    /**
     * Unlike s_j2ee14 and s_messagePoll, this is read once at class load and has no listener, so
     * changing the property later has no effect on the gc methods.
     */
    private static final boolean DO_GC =
        ((Boolean)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.doGc")).booleanValue();

    /**
     * The prefix is the host name plus an RMI UID, computed once at class load. Every fastID
     * shares it, and the same object serves as the monitor that guards s_cnt.
     */
    private static final String s_pfx = getHostTimePrefix();
    /**
     * This counter is only read and incremented inside fastID while holding the s_pfx monitor, so
     * concurrent callers never receive the same number.
     */
    private static long s_cnt = 0;
    /**
     * This is true when the useUUID property is false. newID then builds IDs from s_pfx and the
     * counter instead of creating a UUID for each call.
     */
    private static final boolean s_fastID =
        !((Boolean)getProxy().getPropertiesController().getConfigProperty("oc4j.jms.useUUID")).booleanValue();

    // private constructors to prevent object creation

    private JMSUtils() {
    }

    // pp == "pretty print"

    public static String pp(Message msg) throws JMSException {
        return toXML(msg);
    }

    // Functions involving encoding.

    public static String toXML(Message msg) throws JMSException {
        // A Dorbevel message is rendered through cloneMessage. A foreign message is first
        // converted with a null session, so convert builds Dorbevel message classes directly
        // instead of asking a session for them.
        DorbevelMessage nmsg = (msg instanceof DorbevelMessage) ? ((DorbevelMessage)msg).cloneMessage()
                                                                : ((DorbevelMessage)convert(null, msg));
        return nmsg.toXML();
    }


    // getName returns the name of the destination
    // isMy is true iff the Destination is a Destination local to this JMS implementation
    // isQ is true iff a Queue
    // isT is true iff a Topic
    // isTemp is true iff a TempQueue or a TempTopic
    // pp pretty prints a destination
    // domain returns a string [queue|topic]
    // cuteWrite writes a destination out to a stream cutely.
    // cuteRead reads a destination from a stream.

    static String getName(final Destination dest) throws JMSException {
        // A null destination gives "". Any destination that is not a Queue is cast to Topic, so
        // callers must pass only queues or topics.
        return (dest == null) ? "" : (dest instanceof Queue) ? ((Queue)dest).getQueueName()
                                                             : ((Topic)dest).getTopicName();
    }

    static boolean isMy(final Destination d) {
        // Null counts as local, so callers can treat an absent destination like one of their own.
        return (d == null) || (d instanceof DorbevelDestination) || (d instanceof DorbevelTemporaryDestination);
    }

    static boolean isQ(final Destination d) {
        return (d instanceof Queue);
    }

    static boolean isT(final Destination d) {
        return (d instanceof Topic);
    }

    static boolean isTemp(final Destination d) {
        return ((d instanceof TemporaryQueue) || (d instanceof TemporaryTopic));
    }

    static String pp(final Destination d) {
        // For example, a TemporaryQueue prints as "TemporaryQueue". Anything that is not a Queue,
        // including null, prints as "Topic".
        return (((isTemp(d) ? "Temporary" : "") + (isQ(d) ? "Queue" : "Topic")));
    }

    static String domain(final Destination d) {
        return (isQ(d)) ? "queue" : "topic";
    }

    static void cuteWrite(final Destination d,
                          final DataOutput dout) throws IOException {
        // Null and foreign destinations are both written as the single byte DATA_NULL, so cuteRead
        // returns null for them. Only Dorbevel destinations survive the round trip.
        if ((d == null) || !isMy(d)) {
            dout.writeByte(DATA_NULL);
        } else {
            // The layout is: tag, UTF name, queue flag, temporary flag, and then for temporary
            // destinations only, the UTF connection ID and a domain byte. cuteRead reads the
            // fields in exactly this order.
            dout.writeByte(DATA_DEST);
            if (d instanceof DorbevelDestination) {
                final DorbevelDestination dd = ((DorbevelDestination)d);
                dout.writeUTF(dd.getName());
                dout.writeBoolean(isQ(d));
                dout.writeBoolean(false);
            } else {
                final DorbevelTemporaryDestination td = ((DorbevelTemporaryDestination)d);
                dout.writeUTF(td.getName());
                dout.writeBoolean(isQ(d));
                dout.writeBoolean(true);
                dout.writeUTF(td.getConnectionID());
                // The domain is narrowed to one byte. The domain values used in this class (0, 1,
                // 2) fit without loss.
                dout.writeByte((byte)td.getDomain());
            }
        }
    }

    static Destination cuteRead(final DataInput dinp) throws IOException {
        final byte code = dinp.readByte();
        if (code == DATA_NULL) {
            return null;
        }

        // Any tag other than DATA_NULL or DATA_DEST raises an IOException through toIOException,
        // which always throws, so the reads below never run on a wrong tag.
        if (code != DATA_DEST) {
            toIOException(JMSMessages.getMessage("J2EE JMS-02602", "cuteRead", code + "", ""));
        }

        final String name = dinp.readUTF();
        if (name == null) {
            return null;
        }

        final boolean isQ = dinp.readBoolean();
        // The temporary flag decides whether two more fields follow. It must be read before the
        // connection ID and domain, matching the order cuteWrite uses.
        final boolean isTmp = dinp.readBoolean();

        Destination d = null;

        if (!isTmp) {
            d = (isQ) ? (Destination)new DorbevelQueue(name) : (Destination)new DorbevelTopic(name);
        } else {
            final String connID = dinp.readUTF();
            final int domain = dinp.readByte();
            d = (isQ) ? (Destination)new DorbevelTemporaryQueue(name, connID, domain) : (Destination)new DorbevelTemporaryTopic(name, connID,
                                                                                                                                 domain);
        }

        return d;
    }

    public static boolean getJ2ee14() {
        return s_j2ee14;
    }

    /**
     * The j2ee14 listener calls this. Because the method is public, other code can also change the
     * flag at runtime.
     */
    public static void setJ2ee14(final boolean j2ee14) {
        s_j2ee14 = j2ee14;
    }

    // writes java pimitive objects to
    // streams cutely ...
    static void packWrite(final Object val,
                          final DataOutput out) throws IOException {
        if (val == null) {
            out.writeByte(DATA_NULL);
        } else if (val instanceof Boolean) {
            out.writeByte(DATA_BOOLEAN);
            out.writeBoolean(((Boolean)val).booleanValue());
        } else if (val instanceof Byte) {
            out.writeByte(DATA_BYTE);
            out.writeByte(((Byte)val).byteValue());
        } else if (val instanceof byte[]) {
            out.writeByte(DATA_BYTES);
            out.writeInt(((byte[])val).length);
            out.write((byte[])val);
        } else if (val instanceof Character) {
            out.writeByte(DATA_CHAR);
            out.writeChar(((Character)val).charValue());
        } else if (val instanceof Double) {
            out.writeByte(DATA_DOUBLE);
            out.writeDouble(((Double)val).doubleValue());
        } else if (val instanceof Float) {
            out.writeByte(DATA_FLOAT);
            out.writeFloat(((Float)val).floatValue());
        } else if (val instanceof Integer) {
            out.writeByte(DATA_INT);
            out.writeInt(((Integer)val).intValue());
        } else if (val instanceof Long) {
            out.writeByte(DATA_LONG);
            out.writeLong(((Long)val).longValue());
        } else if (val instanceof Short) {
            out.writeByte(DATA_SHORT);
            out.writeShort(((Short)val).shortValue());
        } else if (val instanceof String) {
            final String  sVal    = (String)val;
            final int     sLength = sVal.length();
            // Example: a 40000-char string gives div = 2 and rem = 40000 - 32766 = 7234. The bytes
            // are DATA_NEW_STRING, the int 40000, two UTF chunks of 16383 chars and one of 7234. A
            // string of exactly 16383 chars still uses the plain DATA_STRING form.
            if (sLength > UTF_MAX_LENGTH) {
                final int div     = sLength / UTF_MAX_LENGTH;
                final int rem     = sLength % UTF_MAX_LENGTH;
                int       pointer = 0;
                out.writeByte(DATA_NEW_STRING);
                out.writeInt(sLength);
                for (int i = 0; i < div; ++i) {
                    out.writeUTF(sVal.substring(pointer, pointer + UTF_MAX_LENGTH));
                    pointer += UTF_MAX_LENGTH;
                }
                // This writes the trailing partial chunk. When the length is an exact multiple of
                // UTF_MAX_LENGTH the remainder is zero, so no empty chunk is written.
                if (rem > 0) {
                    out.writeUTF(sVal.substring(pointer, pointer + rem));
                }
            } else {
                out.writeByte(DATA_STRING);
                out.writeUTF(sVal);
            }
        } else {
            // Any type outside the supported wrappers, byte[] and String ends in an IOException
            // whose message carries the value and its class.
            toIOException(JMSMessages.getMessage("J2EE JMS-02602", "packWrite", val, getType(val)));
        }
    }

    // Reads a pimitive object form a stream packed.

    static Object packRead(final DataInput inp) throws IOException {
        Object ret  = null;
        // The tag byte selects how many bytes follow and of what kind. It must be consumed first,
        // just as packWrite writes it first.
        final byte code = inp.readByte();

        switch (code) {
            case DATA_NULL:
                break;
            case DATA_BOOLEAN:
                ret = new Boolean(inp.readBoolean());
                break;
            case DATA_BYTE:
                ret = new Byte(inp.readByte());
                break;
            case DATA_BYTES: {
                // The array is sized from the length prefix written by packWrite, and readFully
                // blocks until that many bytes arrive or the stream ends.
                final int    size = inp.readInt();
                final byte[] buf  = new byte[size];
                inp.readFully(buf);
                ret = buf;
            }
            break;
            case DATA_CHAR:
                ret = new Character(inp.readChar());
                break;
            case DATA_DOUBLE:
                ret = new Double(inp.readDouble());
                break;
            case DATA_FLOAT:
                ret = new Float(inp.readFloat());
                break;
            case DATA_INT:
                ret = new Integer(inp.readInt());
                break;
            case DATA_LONG:
                ret = new Long(inp.readLong());
                break;
            case DATA_SHORT:
                ret = new Short(inp.readShort());
                break;
            case DATA_STRING:
                ret = inp.readUTF();
                break;
            case DATA_NEW_STRING: {
                final int sLength = inp.readInt();
                final StringBuffer sVal    =
                    new StringBuffer(sLength);
                // Chunks are read until the accumulated length reaches the declared total, so the
                // number of readUTF calls matches the number of chunks packWrite emitted. For
                // 40000 chars that is three chunks.
                while (sVal.length() < sLength) {
                    sVal.append(inp.readUTF());
                }
                ret = sVal.toString();
            }
            break;
            default:
                // An unknown tag throws here. DATA_NULL falls through the switch and returns null.
                toIOException(JMSMessages.getMessage("J2EE JMS-02602",
                    "packRead", code + "", ""));
        }

        return ret;
    }

    // sleep and wait are support routines which
    // ignore thread interruptions.  There's really nowhere
    // meaningful to pass the interruption off to.

    // sleep ignores any interrupts.
    static void sleep(final long ms) {
        try {
            // An interrupt only shortens the sleep and is logged. InterruptedException clears the
            // thread's interrupt status, so callers cannot see that an interrupt happened.
            Thread.sleep(ms);
        } catch (final InterruptedException ex) {
            s_traceLogger.fine("sleep", ex);
        }
    }

    // wait ignores any interrupts.
    static void wait(final Object o,
                     final long ms) {
        try {
            // Object.wait requires the caller to hold o's monitor, otherwise it throws
            // IllegalMonitorStateException. That exception is not caught here; an interrupt is
            // logged and dropped like in sleep.
            o.wait(ms);
        } catch (final InterruptedException ex) {
            s_traceLogger.fine("wait", ex);
        }
    }

    private static void setMessagePoll(final long pollInterval) {
        s_messagePoll = pollInterval;
    }

    static long getMessagePoll() {
        return s_messagePoll;
    }

    static long delaySome(long delay,
                          final boolean ok) {
        // This is a backoff step. On success the thread yields and the delay resets to 1.
        // Otherwise the thread sleeps for the current delay and the delay doubles, capped at the
        // poll interval.
        if (ok) {
            Thread.yield();
            delay = 1;
        } else {
            sleep(delay);
            // Example with a poll interval of 1000: the delays go 1, 2, 4, …, 512 and then stay at
            // 1000. A starting delay of 0 stays 0, because doubling zero gives zero.
            delay = Math.min(delay * 2, getMessagePoll());
        }

        return delay;
    }

    // pretty prints class of an object

    static String getType(final Object obj) {
        return (obj == null) ? null : obj.getClass().toString();
    }

    // Force a nonNull if need be.

    public static String fold(final String v) {
        return (v == null) ? "" : v;
    }

    // unfold returns null for null, empty or blank strings.
    public static String unfold(final String v) {
        // Example: null, "" and "   " all become null. " a " is returned untrimmed because it is
        // not blank.
        return ((isNull(v)) || (isNull(v.trim()))) ? null : v;
    }

    // Basic predicate

    public static boolean isNull(final String v) {
        return (v == null) || (v.equals(""));
    }

    // Basic predicate

    public static boolean isNull(final Object v) {
        // A String argument is judged as a string, so "" counts as null. Any other object is null
        // only when it is the null reference.
        return (v instanceof String) ? isNull((String)v) : (v == null);
    }

    static boolean equals(final Object o1,
                          final Object o2) {
        // equals is tried in both directions, so the result is true if either object's equals
        // accepts the other. Two nulls compare equal through the identity test.
        return (o1 == o2) || ((o1 != null) && o1.equals(o2)) || ((o2 != null) && o2.equals(o1));
    }

    // checks string is not null

    public static void noNull(final Object func,
                              final String name,
                              final String v) throws InstantiationException {
        if (isNull(v)) {
            // toInstantiationException always throws, so a null or empty string stops the caller
            // with an InstantiationException.
            toInstantiationException(JMSMessages.getMessage("J2EE JMS-02600", func, name));
        }
    }

    // checks object is not null

    public static void checkNull(final Object func,
                                 final String name,
                                 final Object v) {
        if (v == null) {
            throw new NullPointerException(JMSMessages.getMessage("J2EE JMS-02600", func, name));
        }
    }

    // checkTunnelAttributes ensures that tunneling attributes
    // are consistent.

    public static void checkTunnelAttributes(final Object func,
                                             final String cfName,
                                             final String tunnel,
                                             final String keystore,
                                             final String keystorePassword,
                                             final String truststore,
                                             final String truststorePassword,
                                             final String provider) throws InstantiationException {

        String         msg = null;

        // For https, both keystore fields are required, and the truststore and its password must
        // be given together or not at all. Example: a keystore with an empty password selects this
        // key.
        if (tunnel.startsWith("https://") && (                   // both or neither
                (isNull(keystore) || isNull(keystorePassword)) || ((isNull(truststore) &&
                        !isNull(truststorePassword)) || (!isNull(truststore) && isNull(truststorePassword))))) {
            msg = "J2EE JMS-03314";
        }
        // For http, any keystore, truststore or provider value is rejected.
        if (tunnel.startsWith("http://") && (!isNull(keystore) || !isNull(keystorePassword) || !isNull(truststore) ||
                              !isNull(truststorePassword) || !isNull(provider))) {
            msg = "J2EE JMS-03313";
        }
        if ((!tunnel.startsWith("https://") && !tunnel.startsWith("http://")) || !tunnel.endsWith("/jms")) {
            msg = "J2EE JMS-03312";
        }
        // Only one message key is reported, the last one that matched, and it is raised as an
        // InstantiationException.
        if (!isNull(msg)) {
            toInstantiationException(JMSMessages.getMessage(msg, func, cfName));
        }
    }

    // Reads a serializable object from an input stream.
    static Serializable read(final DataInputStream dataInp) throws IOException {
        Serializable ret = null;
        // The int length prefix is the one written by write. A length of 0 or less yields null
        // without reading more.
        final int    len = dataInp.readInt();
        if (len > 0) {
            final byte[] data = new byte[len];
            dataInp.readFully(data);
            ret = toSerializable(data);
        }

        return ret;
    }

    // Writes a serializable object to an output stream.
    static void write(final Serializable val,
                      final DataOutputStream dataOut) throws IOException {
        if (val == null) {
            // Null is written as length 0, which read maps back to null. Other values are
            // serialized with toBytes and written with their byte length in front.
            dataOut.writeInt(0);
        } else {
            final byte[] data = toBytes(val);
            dataOut.writeInt(data.length);
            dataOut.write(data);
        }
    }

    // Conversion on messages from foreign to ours.

    static Message convert(final Session s,
                           final Message msg) throws JMSException {
        // A null message or one that is already a Dorbevel message comes back as the same object.
        if ((msg == null) || (msg instanceof DorbevelMessage)) {
            return msg;
        }

        Message ret = null;
        Object      o   = null;

        if (msg instanceof BytesMessage) {
            // The empty target matches the source's body type. It comes from the session when one
            // is given; with a null session a Dorbevel class is built directly.
            o = (s == null) ? (Object)new DorbevelBytesMessage() : (Object)s.createBytesMessage();
        } else if (msg instanceof MapMessage) {
            o = (s == null) ? (Object)new DorbevelMapMessage() : (Object)s.createMapMessage();
        } else if (msg instanceof ObjectMessage) {
            o = (s == null) ? (Object)new DorbevelObjectMessage() : (Object)s.createObjectMessage();
        } else if (msg instanceof StreamMessage) {
            o = (s == null) ? (Object)new DorbevelStreamMessage() : (Object)s.createStreamMessage();
        } else if (msg instanceof TextMessage) {
            o = (s == null) ? (Object)new DorbevelTextMessage() : (Object)s.createTextMessage();
        } else {
            o = (s == null) ? (Object)new DorbevelMessage() : (Object)s.createMessage();
        }

        // Headers and properties are copied before the body, because the body-specific branches
        // below assume the target already exists with its headers in place.
        convertHeaders((Message)o, msg, true);

        if (msg instanceof BytesMessage) {
            convertBody((BytesMessage)o, (BytesMessage)msg);
        } else if (msg instanceof MapMessage) {
            // Each map entry is copied through getObject/setObject, so every value keeps its
            // wrapper type.
            final Enumeration e = ((MapMessage)msg).getMapNames();
            while ((e != null) && e.hasMoreElements()) {
                final String k = (String)e.nextElement();
                ((MapMessage)o).setObject(k, ((MapMessage)msg).getObject(k));
            }
        } else if (msg instanceof ObjectMessage) {
            final Serializable body = ((ObjectMessage)msg).getObject();
            // A null body is left unset rather than passed to setObject. The text branch below
            // does the same for a null text.
            if (body != null) {
                ((ObjectMessage)o).setObject(body);
            }
        } else if (msg instanceof StreamMessage) {
            convertBody((StreamMessage)o, (StreamMessage)msg);
        } else if (msg instanceof TextMessage) {
            final String body = ((TextMessage)msg).getText();
            if (body != null) {
                ((TextMessage)o).setText(body);
            }
        }
        ret = (Message)o;

        return ret;
    }


    private static void convertBody(final BytesMessage ret,
                                    final BytesMessage msg) throws JMSException {
        // This copies a bytes body while restoring the source's read position. Example: with a
        // 100-byte body of which 30 were already read, the first loop counts fromEof = 70, the
        // copy counts totLen = 100, and 30 bytes are skipped to restore the source's position.
        int len = 0;
        final byte[] buf = new byte[4096];

        boolean inRead = true;
        int fromEof = 0;
        try {
            while ((len = msg.readBytes(buf)) > 0) {
                fromEof += len;
            }
        } catch (final MessageNotReadableException ex) {
            inRead = false;
            fromEof = 0;
        } catch (final Throwable ex) {
            JMSMessages.warningBadForeign("Stream", msg, ex);
            inRead = false;
            fromEof = 0;
        }

        ret.clearBody();

        // reset moves the source to the start of its body in read-only mode, so the loop copies
        // the whole body no matter where the caller was.
        msg.reset();
        int totLen = 0;
        while ((len = msg.readBytes(buf)) > 0) {
            ret.writeBytes(buf, 0, len);
            totLen += len;
        }

        if (inRead) {
            msg.reset();
            // This skips totLen - fromEof bytes in slices of at most 4096, stopping early if
            // readBytes reports no more data.
            for (int toSkip = (totLen - fromEof); toSkip > 0; toSkip -= len) {
                len = msg.readBytes(buf, (toSkip < buf.length) ? toSkip : buf.length);
                if (len <= 0) {
                    break;
                }
            }
        } else {
            // reset on the source left it read-only, so its body is cleared and rebuilt from the
            // copy. This leaves the source writable again with the same bytes.
            ret.reset();
            msg.clearBody();
            while ((len = ret.readBytes(buf)) > 0) {
                msg.writeBytes(buf, 0, len);
            }
        }

        // The copy is left in read-only mode, positioned at its first byte.
        ret.reset();
    }


    private static void convertBody(final StreamMessage ret,
                                    final StreamMessage msg) throws JMSException {
        // This works like the bytes version but counts objects rather than bytes. Reaching the end
        // with MessageEOFException is the normal way out of the counting loop and keeps inRead
        // true.
        boolean inRead = true;
        int fromEof = 0;
        try {
            for (;;) {
                msg.readObject();
                ++fromEof;
            }
        } catch (final MessageNotReadableException ex) {
            inRead = false;
            fromEof = 0;
        } catch (final MessageEOFException ex) {
            s_traceLogger.throwing("convertBody", ex);
        } catch (final Throwable ex) {
            JMSMessages.warningBadForeign("Stream", msg, ex);
            inRead = false;
            fromEof = 0;
        }

        ret.clearBody();

        msg.reset();
        int totLen = 0;
        try {
            // Copying ends only when readObject throws MessageEOFException. Any other exception
            // propagates to the caller and leaves both messages part-way through.
            for (;;) {
                ret.writeObject(msg.readObject());
                ++totLen;
            }
        } catch (final MessageEOFException ex) {
            s_traceLogger.throwing("convertBody", ex);
            if (inRead) {
                msg.reset();
                // This re-reads and discards totLen - fromEof objects, so the caller's next
                // readObject returns the same item it would have returned before the copy.
                for (int toSkip = (totLen - fromEof); toSkip > 0; --toSkip) {
                    msg.readObject();
                }
            } else {
                // A write-only source was made read-only by reset. It is rebuilt from the copy so
                // that it is writable again with the same content.
                ret.reset();
                msg.clearBody();
                try {
                    for (;;) {
                        msg.writeObject(ret.readObject());
                    }
                } catch (final MessageEOFException ex1) {
                    s_traceLogger.throwing("convertBody", ex1);
                }
            }
        }

        ret.reset();
    }


    static void convertHeaders(final Message ret,
                               final Message msg,
                               boolean convertProps) throws JMSException {
        // Standard header fields are copied one by one. A failure in any of these setters
        // propagates to the caller.
        ret.setJMSCorrelationID(msg.getJMSCorrelationID());
        ret.setJMSDeliveryMode(msg.getJMSDeliveryMode());
        ret.setJMSExpiration(msg.getJMSExpiration());
        ret.setJMSMessageID(msg.getJMSMessageID());
        ret.setJMSPriority(msg.getJMSPriority());
        ret.setJMSRedelivered(msg.getJMSRedelivered());
        ret.setJMSTimestamp(msg.getJMSTimestamp());
        ret.setJMSType(msg.getJMSType());

        // Destination and reply-to are set separately inside catch-all blocks. If the target
        // rejects the source's destination object, the failure is logged and the rest of the
        // conversion still completes.
        try {
            ret.setJMSDestination(msg.getJMSDestination());
        } catch (final Throwable ex) {
            s_traceLogger.fine("JMSDestination", ex);
        }

        try {
            ret.setJMSReplyTo(msg.getJMSReplyTo());
        } catch (final Throwable ex) {
            s_traceLogger.fine("JMSReplyTo", ex);
        }

        // Callers can copy headers without properties by passing false. convert always passes
        // true.
        if (convertProps) {
            convertProperties(ret, msg);
        }
    }


    private static void convertProperties(final Message ret,
                                          final Message msg) throws JMSException {
        for (final Enumeration pe = msg.getPropertyNames(); (pe != null) && pe.hasMoreElements(); ) {
            final String k = (String)pe.nextElement();
            // Names that DorbevelMessage.isJMSHeader recognizes are skipped, so only user
            // properties pass through setObjectProperty.
            if (!DorbevelMessage.isJMSHeader(k)) { // skip headers
                ret.setObjectProperty(k, msg.getObjectProperty(k));
            }
        }
    }

    // toString on a JMSException includes the linked exception.

    public static String toString(final JMSException ex) {
        return pp(ex, true);
    }

    static String pp(final Throwable ex) {
        return pp(ex, false);
    }


    // pretty prints an exception with its stack trace and,
    // if asked, the linked exception of a JMSException.

    static String pp(final Throwable ex,
                     final boolean doLinked) {
        String ret = "";
        try {
            final StringWriter swr = new StringWriter();
            final PrintWriter pwr = new PrintWriter(swr, true);
            // The stack trace goes into a string buffer. When doLinked is set and the exception is
            // a JMSException, the linked exception's trace is appended below it.
            ex.printStackTrace(pwr);

            if (doLinked && (ex instanceof JMSException)) {
                final JMSException jex = (JMSException)ex;

                final Exception lex = jex.getLinkedException();
                if (lex != null) {
                    lex.printStackTrace(pwr);
                }
            }

            ret = swr.toString();
            closeIt(pwr);
            closeIt(swr);
        } catch (final Throwable nex) {
            // If printing fails for any reason, only the exception's toString is returned, so this
            // method never throws.
            ret = ex.toString();
        }

        return ret;
    }

    // make constructs a single string argument exception of a given type.

    static Throwable make(final Class c,
                          final String msg) {
        Throwable ret = null;
        try {
            // This looks up the public constructor that takes one String and caches String.class
            // in stringClass on first use.
            final Constructor ctor = c.getConstructor(stringClass == null ? (stringClass =
                JMSUtils.classForName("java.lang.String")) : stringClass);
            ret = (Exception)ctor.newInstance(msg);
        } catch (final Throwable nex) {
            // Any failure (no such constructor, an abstract class, a constructor that throws) is
            // logged and null is returned, so callers receive null instead of an exception.
            s_traceLogger.fine("make({0}, {1})", new Object[] { c, msg }, nex);
        }

        return ret;
    }

    // initCause initializes the root cause of an exception

    static void initCause(final Throwable ex,
                          final Throwable lex) {
        try {
            // initCause is called through reflection on Throwable, caching the Throwable class.
            // Throwable.initCause rejects a cause that is already set, and that failure is logged
            // here and ignored.
            final Method m =
                (((throwableClass == null) ? (throwableClass =
                    JMSUtils.classForName("java.lang.Throwable")) : throwableClass)).getMethod("initCause", (
                new Class[] { throwableClass == null ? (throwableClass =
                    JMSUtils.classForName("java.lang.Throwable")) : throwableClass }));
            m.invoke(ex, new Object[] { lex });
        } catch (final Throwable nex) {
            s_traceLogger.throwing("initCause", ex);
        }
    }

    // make constructs a single string argument exception of a given type
    // and initializes the stack trace and the linked/cause exception.

    private static Throwable make(final Class c,
                                  final String msg,
                                  final Throwable ex) {
        // The stack trace is refilled here, so it points at this helper chain rather than at the
        // reflective constructor call.
        final Throwable nex = make(c, msg);
        nex.fillInStackTrace();

        // A JMSException also gets the cause as its linked exception when the cause is an
        // Exception, so getLinkedException and getCause both report it.
        if ((nex instanceof JMSException) && (ex instanceof Exception)) {
            ((JMSException)nex).setLinkedException((Exception)ex);
        }

        if ((nex != null) && (ex != null)) {
            initCause(nex, ex);
        }

        return nex;
    }

    private static Throwable chain(final Throwable ex,
                                   final List exList) {
        // An empty or null list returns ex unchanged.
        if ((exList == null) || (exList.size() == 0)) {
            return ex;
        }

        Throwable pex = ex;
        // The causes are linked in list order. For the list [a, b], ex's cause becomes a and a's
        // cause becomes b. The head ex is returned, and every element must be a Throwable.
        for (final Iterator iter = exList.iterator(); iter.hasNext(); ) {
            final Throwable nex = (Throwable)iter.next();

            initCause(pex, nex);

            pex = nex;
        }

        return ex;
    }

    // create  jmsException
    static JMSException makeJMSException(final String msg,
                                         final Throwable ex) {
        // An existing JMSException is returned as is, without a new message or cause. Anything
        // else is wrapped in a new JMSException that carries msg, and it is linked as the cause.
        return (ex instanceof JMSException) ? ((JMSException)ex) : (JMSException)make((jmsExceptionClass == null ? (jmsExceptionClass =
            JMSUtils.classForName("javax.jms.JMSException")) : jmsExceptionClass), msg, ex);
    }

    // create  jmsException
    static JMSException makeJMSException(final String msg,
                                         final List exList) {
        // This builds a JMSException with no direct cause and hangs the list of exceptions below
        // it as a cause chain.
        return (JMSException)chain(make((jmsExceptionClass == null ? (jmsExceptionClass =
            JMSUtils.classForName("javax.jms.JMSException")) : jmsExceptionClass), msg, null), exList);
    }

    static void toJMSException(final String msg) throws JMSException {
        toJMSException(msg, (Throwable)null);
    }

    // These routines throw exceptions that are namesakes to their function...

    static void toJMSSecurityException(final String msg) throws JMSSecurityException {
        // Each namesake thrower builds its exception class reflectively through make and throws it
        // at once, caching the Class in its own static field on first use.
        throw (JMSSecurityException)make((jmsSecurityExceptionClass == null ? (jmsSecurityExceptionClass =
            JMSUtils.classForName("javax.jms.JMSSecurityException")) : jmsSecurityExceptionClass), msg, null);
    }

    static void toInvalidDestinationException(final String msg) throws InvalidDestinationException {
        throw (InvalidDestinationException)make((invalidDestinationExceptionClass == null ?
            (invalidDestinationExceptionClass =
                JMSUtils.classForName("javax.jms.InvalidDestinationException")) : invalidDestinationExceptionClass),
msg, null);
    }

    static void toIllegalStateException(final String msg) throws javax.jms.IllegalStateException {
        throw (javax.jms.IllegalStateException)make((illegalStateExceptionClass == null ? (illegalStateExceptionClass =
            JMSUtils.classForName("javax.jms.IllegalStateException")) : illegalStateExceptionClass), msg, null);
    }

    static void toTransactionInProgressException(final String msg) throws TransactionInProgressException {
        throw (TransactionInProgressException)make((transactionInProgressExceptionClass == null ?
            (transactionInProgressExceptionClass =
                JMSUtils.classForName("javax.jms.TransactionInProgressException")) : transactionInProgressExceptionClass),
msg, null);
    }

    // to*Exception routines make an exception, fill it in, AND throw the object.

    static void toJMSException(final String msg,
                               final Throwable ex) throws JMSException {
        Throwable e;
        // A JMSException passed in is rethrown unchanged and msg is dropped.
        if (ex instanceof JMSException) {
            e = ex;
        } else {
            Class c;
            // An EOFException becomes MessageEOFException, a subclass of JMSException, so readers
            // can still detect end of data. Every other cause becomes a plain JMSException.
            if (ex instanceof EOFException) {
                c =
                    (messageEOFExceptionClass == null) ? (messageEOFExceptionClass =
                    JMSUtils.classForName("javax.jms.MessageEOFException"))
                                                       : messageEOFExceptionClass;
            } else {
                c =
                    (jmsExceptionClass == null) ? (jmsExceptionClass =
                    JMSUtils.classForName("javax.jms.JMSException")) : jmsExceptionClass;
            }

            e = make(c, msg, ex);
        }

        throw (JMSException)e;
    }

    static void toJMSException(final String msg,
                               final List exList) throws JMSException {
        throw (JMSException)chain(make((jmsExceptionClass == null ? (jmsExceptionClass =
            JMSUtils.classForName("javax.jms.JMSException")) : jmsExceptionClass), msg, null), exList);
    }

    static RuntimeException makeRuntimeException(final String msg,
                                                 final List exList) {
        return (RuntimeException)chain(make((runtimeExceptionClass == null ? (runtimeExceptionClass =
            JMSUtils.classForName("java.lang.RuntimeException")) : runtimeExceptionClass), msg, null),
                                       exList);
    }

    static void toRuntimeException(final String msg) {
        toRuntimeException(msg, (Throwable)null);
    }

    static void toRuntimeException(final String msg,
                                   final Throwable ex) {
        throw (RuntimeException)make((runtimeExceptionClass == null ? (runtimeExceptionClass =
            JMSUtils.classForName("java.lang.RuntimeException")) : runtimeExceptionClass), msg, ex);
    }

    static void toRuntimeException(final String msg,
                                   final List exList) {
        throw (RuntimeException)chain(make((runtimeExceptionClass == null ? (runtimeExceptionClass =
            JMSUtils.classForName("java.lang.RuntimeException")) : runtimeExceptionClass), msg, null),
                                      exList);
    }

    static void toIOException(final String msg) throws IOException {
        toIOException(msg, (Throwable)null);
    }

    static void toIOException(final String msg,
                              final Throwable ex) throws IOException {
        throw (IOException)make((ioExceptionClass == null) ? (ioExceptionClass =
            JMSUtils.classForName("java.io.IOException")) : ioExceptionClass, msg, ex);
    }

    static void toIOException(final String msg,
                              final List exList) throws IOException {
        throw (IOException)chain(make((ioExceptionClass == null) ? (ioExceptionClass =
            JMSUtils.classForName("java.io.IOException")) : ioExceptionClass, msg, null), exList);
    }

    static InstantiationException makeInstantiationException(final String msg) {
        return (InstantiationException)make((instantiationExceptionClass == null ? (instantiationExceptionClass =
            JMSUtils.classForName("java.lang.InstantiationException")) : instantiationExceptionClass), msg, null);
    }

    static void toInstantiationException(final String msg) throws InstantiationException {
        toInstantiationException(msg, (Throwable)null);
    }

    static void toInstantiationException(final String msg,
                                         final Throwable ex) throws InstantiationException {
        throw (InstantiationException)make((instantiationExceptionClass == null ? (instantiationExceptionClass =
            JMSUtils.classForName("java.lang.InstantiationException")) : instantiationExceptionClass), msg, ex);
    }

    static void toInstantiationException(final List exList) throws InstantiationException {
        String msg = "";
        if ((exList != null) && !exList.isEmpty()) {
            // The first exception's message becomes the new exception's message, and "" is used
            // for an empty or null list. The whole list is then chained as causes.
            msg = ((Throwable)exList.get(0)).getMessage();
        }

        toInstantiationException(msg, exList);
    }

    static void toInstantiationException(final String msg,
                                         final List exList) throws InstantiationException {
        throw (InstantiationException)chain(make((instantiationExceptionClass == null ? (instantiationExceptionClass =
            JMSUtils.classForName("java.lang.InstantiationException")) : instantiationExceptionClass), msg, null),
                                            exList);
    }

    static void toXAException(final String msg,
                              final int code) throws XAException {
        toXAException(msg, code, null);
    }

    static void toXAException(final String msg,
                              final int code,
                              final Throwable ex) throws XAException {
        final XAException nex = (XAException)make((xaExceptionClass == null ? (xaExceptionClass =
            JMSUtils.classForName("javax.transaction.xa.XAException")) : xaExceptionClass), msg, ex);
        // The XA error code is set on the public errorCode field after construction, because make
        // only passes the message.
        nex.errorCode = code;
        throw nex;
    }

    public static void toRemoteException(final String msg,
                                         final Throwable ex) throws RemoteException {
        throw (RemoteException)make((remoteExceptionClass == null ? (remoteExceptionClass =
            JMSUtils.classForName("java.rmi.RemoteException")) : remoteExceptionClass), msg, ex);
    }

    // Checks that an object is serializable; if doCheck is set,
    // a non-serializable object raises a RuntimeException.

    static boolean check(final boolean doCheck,
                         final String which,
                         final Object obj) {
        // Null and Serializable objects pass. Otherwise, with doCheck set, this throws a
        // RuntimeException, and without it the caller gets false.
        if ((obj == null) || (obj instanceof Serializable)) {
            return true;
        }

        if (doCheck) {
            toRuntimeException(JMSMessages.getMessage("J2EE JMS-02606", which, obj));
        }

        return false;
    }

    // toBytes returns a byte array from a serializable object

    public static byte[] toBytes(final byte magic,
                                 final Serializable data) throws IOException {
        // The result is the serialized form shifted right by one byte, with magic at index 0. For
        // 50 serialized bytes the result has 51.
        final byte[] buf = toBytes(data);
        final byte[] ret = new byte[1 + buf.length];
        ret[0] = magic;

        System.arraycopy(buf, 0, ret, 1, buf.length);
        return ret;
    }

    // toBytes returns a byte array from a serializable object

    public static byte[] toBytes(final Serializable data) throws IOException {
        byte[]                  ret  = null;
        ByteArrayOutputStream   bout = null;
        ObjectOutputStream      oout = null;

        try {
            bout = new ByteArrayOutputStream();
            // Each call uses its own streams. flush must come before toByteArray, or bytes still
            // buffered in the ObjectOutputStream would be missing.
            oout = new ObjectOutputStream(bout);
            oout.writeObject(data);
            oout.flush();

            ret = bout.toByteArray();

            // A Dorbevel message records its serialized length through setSize. toSerializable
            // does the same on the way back in.
            if ((ret != null) && (data != null) && (data instanceof DorbevelMessage)) {
                ((DorbevelMessage)data).setSize(ret.length);
            }
        } finally {
            closeIt(oout);
            closeIt(bout);
        }

        return ret;
    }

    // toSerializable(byte[], int, int) returns an object from a byte array
    // starting at a particular offset (and length).

    public static Serializable toSerializable(final byte[] data,
                                              final int off,
                                              final int len) throws IOException {
        Serializable  ret  = null;
        ByteArrayInputStream  binp = null;
        ObjectInputStream     oinp = null;

        try {
            // Classes are resolved with the thread's context class loader so application classes
            // can be found. Without one, the stream's own class loader is used.
            final ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            binp = new ByteArrayInputStream(data, off, len);
            oinp =
                    new ClassLoaderObjectInputStream(binp,
                                                     (ccl == null) ? binp.getClass().getClassLoader() : ccl);
            ret = (Serializable)oinp.readObject();

            if ((data != null) && (ret != null) && (ret instanceof DorbevelMessage)) {
                ((DorbevelMessage)ret).setSize(data.length);
            }
        } catch (final java.lang.ClassNotFoundException ex) {
            // A missing class is reported as an InvalidClassException with the
            // ClassNotFoundException set as its cause, keeping the method's IOException-only
            // signature.
            final IOException nex = new InvalidClassException("toSerializable");
            initCause(nex, ex);
            throw nex;
        } catch (final java.lang.SecurityException ex) {
            // A SecurityException during deserialization is logged and null is returned instead of
            // an object.
            s_traceLogger.fine("toSerializable", ex);
        } finally {
            closeIt(oinp);
            closeIt(binp);
        }

        return ret;
    }

    // toSerializable(byte [])
    // returns an object from a byte array.

    public static Serializable toSerializable(final byte[] data) throws IOException {
        return toSerializable(data, 0, data.length);
    }

    // clones a serializable object

    public static Serializable clone(final Serializable obj) throws IOException {
        // This deep-copies by serializing and deserializing, so the object graph must be
        // Serializable. A Dorbevel message also has its size set along the way.
        return toSerializable(toBytes(obj));
    }

    // getClientID
    // gets the ClientID stored as a state variable passed by DorbeVel

    static String getClientID() {
        // The value comes from proxy state under CLIENT_ID. A missing value becomes "" through
        // fold, so callers never receive null.
        return fold((String)getProxy().getState(CLIENT_ID));
    }


    // getConnectionID
    // gets the ConnectionID stored as a state variable passed by DorbeVel

    static String getConnectionID() {
        return fold((String)getProxy().getState(CONNECTION_ID));
    }

    // doClone
    // indicates if messages should be cloned.  This is set by DorbeVel.

    static boolean doClone() {
        final Boolean b = (Boolean)getProxy().getState(DO_CLONE);
        // When the state variable is absent, cloning is the default.
        return (b == null) ? true : b.booleanValue();
    }

    // checkClone
    // clones an DorbeVelMessage conditionally based upon what DorbeVel tells us.

    static DorbevelMessage checkClone(final DorbevelMessage msg) throws JMSException {
        return (msg == null) ? null : (doClone() ? msg.cloneMessage() : msg);
    }

    // closeIt
    // closes streams, writers and JMS objects, ignoring any errors.

    static void closeIt(final Object obj) {
        if (obj != null) {
            try {
                // The type checks run in the order shown and the first match is closed. An object
                // of any other type is silently left open, and close failures are only logged.
                if (obj instanceof InputStream) {
                    ((InputStream)obj).close();
                } else if (obj instanceof OutputStream) {
                    ((OutputStream)obj).close();
                } else if (obj instanceof Writer) {
                    ((Writer)obj).close();
                } else if (obj instanceof Connection) {
                    ((Connection)obj).close();
                } else if (obj instanceof Session) {
                    ((Session)obj).close();
                } else if (obj instanceof MessageProducer) {
                    ((MessageProducer)obj).close();
                } else if (obj instanceof MessageConsumer) {
                    ((MessageConsumer)obj).close();
                } else if (obj instanceof QueueBrowser) {
                    ((QueueBrowser)obj).close();
                }
            } catch (final Throwable ex) {
                s_traceLogger.fine("closeIt({0}", new Object[] { obj }, ex);
            }
        }
    }

    // clone of a byte array...

    static byte[] clone(final byte[] buf,
                        final int off,
                        final int len) throws JMSException {
        byte[] ret = null;
        try {
            // Any failure, such as a null buf, a negative len or a range past the end, is rethrown
            // as a JMSException whose message shows the arguments.
            ret = new byte[len];
            System.arraycopy(buf, off, ret, 0, len);
        } catch (final Throwable ex) {
            toJMSException("clone(" + buf + "," + off + "," + len + ")", ex);
        }

        return ret;
    }

    static byte[] clone(final byte[] data) throws JMSException {
        byte[] ret = null;
        try {
            // A null array returns null. Otherwise a new array of the same length is filled.
            if (data != null) {
                ret = new byte[data.length];
                System.arraycopy(data, 0, ret, 0, data.length);
            }
        } catch (final Throwable ex) {
            toJMSException("clone(" + data + ")", ex);
        }

        return ret;
    }

    static void badFormat(final String func,
                          final Object v) throws MessageFormatException {
        throw new MessageFormatException(JMSMessages.getMessage("J2EE JMS-02602", func, v, getType(v)));
    }

    // assertNotContainer raises a JMSException if being accessed from a container.

    static void assertNotContainer(final Object who,
                                   final String method) throws JMSException {
        // This refuses only when both conditions hold: the j2ee14 flag is on and the proxy reports
        // container context. Otherwise the call is allowed.
        if (getJ2ee14() && getProxy().inContainer()) {
            toJMSException(JMSMessages.getMessage("J2EE JMS-02603", who, method));
        }
    }


    // Domains: 0 = queue, 1 = topic, 2 = unified.

    // assertDomain raises an exception if the wanted domain differs from
    // the one in use; a unified domain accepts any.

    static void assertDomain(final Object o,
                             final int want,
                             final int have) throws javax.jms.IllegalStateException {
        // Example: want 0 with have 1 throws with the text "queue" and "topic". have 2 accepts any
        // want, but want 2 with have 0 still throws.
        if ((have != 2) && (want != have)) {
            toIllegalStateException(JMSMessages.getMessage("J2EE JMS-02604",
                                                           o, pp(want), pp(have)));
        }
    }

    // pp domain pretty prints a domain

    static String pp(final int domain) {
        return (domain == 0) ? "queue" : (domain == 1) ? "topic" : "unified";
    }

    // Pretty prints a unified domain.
    static String pp(final boolean isXA,
                     final int domain) {
        // Example: isXA true with domain 1 gives "XATopic". A unified domain prints only "XA" or
        // "".
        return ((((isXA) ? "XA" : "") + ((domain == 0) ? "Queue" : (domain ==
            1) ? "Topic" : "")));
    }

    // Predicate to return true of a string is a queue or topic
    static boolean isValid(final String domain) {
        return isValid(domain, true);
    }

    // Predicate to return true of a string is a queue or topic [or unified]
    static boolean isValid(final String domain,
                           final boolean unified) {
        // Matching ignores case, so "Queue" is valid. The two-argument form accepts "unified" only
        // when its flag is set.
        return ("queue".equalsIgnoreCase(domain)) || ("topic".equalsIgnoreCase(domain)) ||
               (unified && "unified".equalsIgnoreCase(domain));
    }

    // Assuming a string is [queue|topic|unified], return its domain.
    static int toDomain(final String domain) {
        // Null or any other string yields -1, since equalsIgnoreCase returns false for null.
        return ("queue".equalsIgnoreCase(domain))
               ? 0
               : ("topic".equalsIgnoreCase(domain)) ? 1 : ("unified".equalsIgnoreCase(domain))
                                                          ? 2
                                                          : -1;
    }

    // ppAckMode pretty prints the transacted state and an acknowledge mode
    static String ppAckMode(final boolean isXact,
                            final int ackMode) {
        // A transacted session always reports SESSION_TRANSACTED, whatever ackMode is. Unknown
        // modes print their number, for example "<acknowledgeMode=7>".
        return (isXact)
               ? "SESSION_TRANSACTED" : (ackMode == Session.AUTO_ACKNOWLEDGE)
                                        ? "AUTO_ACKNOWLEDGE" : (ackMode == Session.DUPS_OK_ACKNOWLEDGE)
                                                               ? "DUPS_OK_ACKNOWLEDGE"
                                                               : (ackMode == Session.CLIENT_ACKNOWLEDGE)
                                                                 ? "CLIENT_ACKNOWLEDGE"
                                                                 : "<acknowledgeMode=" + ackMode + ">";
    }

    // ppDelMode pretty prints a delivery mode

    static String ppDelMode(final int delMode) {
        // Any value other than PERSISTENT is shown as NON_PERSISTENT.
        return (delMode == DeliveryMode.PERSISTENT) ? "PERSISTENT" : "NON_PERSISTENT";
    }

    // get returns a strongly typed object from an weak ref.
    static JMSObject get(final Iterator iter) {
        // This advances the iterator. Every element must be a WeakReference to a JMSObject, and
        // the result is null once the referent has been collected.
        return ( (JMSObject) ( (WeakReference) iter.next()).get());
    }

    static void sync(final Set s) {
        if (s == null) {
            return;
        }

        // Entries are pruned while holding the set's own monitor, so other code that iterates the
        // same set must lock it too.
        synchronized (s) {
            for (final Iterator iter = s.iterator(); iter.hasNext(); ) {
                final JMSObject c = get(iter);
                if ((c == null) || c.isClosed()) {
                    // Both collected references and closed objects are dropped, leaving only live,
                    // open entries in the set.
                    iter.remove();
                }
            }
        }
    }

    public static String get(final Node n,
                             final String attr,
                             final String def) {
        String ret = def;
        try {
            // A missing or empty attribute, or any exception while reading it, falls back to def.
            ret = XMLUtils.getNodeAttribute(n, attr);
            if (isNull(ret)) {
                ret = def;
            }
        } catch (final Throwable ex) {
            s_traceLogger.fine("get", ex);
        }

        return ret;
    }

    public static void encode(final PrintWriter out,
                              final String indent,
                              final String attr,
                              final String v) {
        if (v != null) {
            // This writes one attribute line four spaces deeper than indent, with the value
            // XML-escaped. Example: attr "name" and value a&b give name="a&amp;b". A null value
            // writes nothing.
            out.println(indent + "    " + attr + "=\"" + XMLUtils.encode(v) + "\"");
        }
    }

    // Sorts the items of an iterator by their string form so that
    // their order is consistent.

    static Iterator sortXMLs(final Iterator iter) {
        // The source iterator is drained completely, so the caller must not reuse it afterwards.
        final List l = new ArrayList();
        while (iter.hasNext()) {
            l.add(iter.next());
        }

        // The order is the lexical order of toString, which gives repeated XML output the same
        // element order.
        Collections.sort(l, s_cmp);

        return l.iterator();
    }

    private static JMSServerProxy getProxy() {
        return JMSServerProxy.getProxy();
    }

    static void gc() {
        gc(false);
    }

    static void gc(final boolean runF) {
        // Nothing happens unless the doGc property was true at class load. runFinalization runs
        // only when asked for.
        if (DO_GC) {
            System.gc();
            if (runF) {
                System.runFinalization();
            }
        }
    }

    private static String getHostTimePrefix() {
        String host = "localhost";
        // The UID is created first and the host name lookup may fail. In that case the prefix
        // still combines "localhost" with the UID.
        final String uid = (new UID()).toString();

        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (final Throwable ex) {
            // runs during class initialization, before s_traceLogger is set
            if (s_traceLogger != null) {
                s_traceLogger.fine("getHostTimePrefix", ex);
            }
        }
        return host + "." + uid;
    }

    private static String fastID() {
        String ret = null;
        // The final prefix string is the lock for the counter. The first ID is prefix + ".1" and
        // each call adds one.
        synchronized (s_pfx) {
            ret = s_pfx + "." + (++s_cnt);
        }

        return ret;
    }

    static String newID() {
        // Fast IDs are unique within this loaded class because they share one prefix and counter.
        // Otherwise a new UUID is created for each call.
        return (s_fastID) ? fastID() : ((new UUID()).toString());
    }

    static String newID(final String pfx) {
        // Example: pfx "msg" gives "Oc4jJMS.msg." followed by the ID from newID().
        return "Oc4jJMS." + pfx + "." + newID();
    }

    static String getAbsolutePath(final String rFile,
                                  final URL url) throws InstantiationException {
        // A null or empty path, or a missing base URL, returns rFile unchanged.
        if (isNull(rFile) || (url == null)) {
            return rFile;
        }

        final File file = new File(rFile);
        if (file.isAbsolute()) {
            return rFile;
        }

        String absfile = rFile;
        try {
            // A relative path is resolved against the URL through ConfigUtils.getURL and only the
            // file part is kept. An IOException becomes an InstantiationException.
            absfile = ConfigUtils.getURL(url, rFile).getFile();
        } catch (final IOException ex) {
            toInstantiationException("getURL(" + url + "," + rFile + ")", ex);
        }
        return absfile;
    }

    static String getPrimitiveWrapper(final String primitive) {
        // Names other than the eight primitives pass through unchanged, so "java.lang.String"
        // stays the same.
        String object = primitive;

        if (primitive.equals("boolean")) {
            object = "java.lang.Boolean";
        } else if (primitive.equals("byte")) {
            object = "java.lang.Byte";
        } else if (primitive.equals("char")) {
            object = "java.lang.Character";
        } else if (primitive.equals("double")) {
            object = "java.lang.Double";
        } else if (primitive.equals("float")) {
            object = "java.lang.Float";
        } else if (primitive.equals("int")) {
            object = "java.lang.Integer";
        } else if (primitive.equals("long")) {
            object = "java.lang.Long";
        } else if (primitive.equals("short")) {
            object = "java.lang.Short";
        }

        return object;
    }

    static Object makeWrappedPrimitive(final String type,
                                       final String str) {
        Object wrappedValue = null;
        boolean cantCast = false;
        try {
            // Booleans accept only the exact lowercase "true" or "false". "True" or "yes" fall
            // through to the final else and are rejected.
            if (type.equals("boolean") && str.equals("true")) {
                wrappedValue = new Boolean(true);
            } else if (type.equals("boolean") && str.equals("false")) {
                wrappedValue = new Boolean(false);
            } else if (type.equals("byte")) {
                wrappedValue = new Byte(str);
            } else if (type.equals("char") && (str.length() == 1)) {
                wrappedValue = new Character(str.charAt(0));
            } else if (type.equals("double")) {
                wrappedValue = new Double(str);
            } else if (type.equals("float")) {
                wrappedValue = new Float(str);
            } else if (type.equals("int")) {
                wrappedValue = new Integer(str);
            } else if (type.equals("long")) {
                wrappedValue = new Long(str);
            } else if (type.equals("short")) {
                wrappedValue = new Short(str);
            } else {
                cantCast = true;
            }
        } catch (final Throwable ex) {
            // Number parse errors, and null arguments that throw, are all reported the same way,
            // as a ClassCastException naming the string and the type.
            cantCast = true;
        }

        if (cantCast) {
            throw new java.lang.ClassCastException(JMSMessages.getMessage(
                    "J2EE JMS-02608", str, type));
        }

        return wrappedValue;
    }

    static boolean isAssignableFrom(final String type,
                                    final Object obj) {
        boolean ret = false;
        try {
            // The type name is mapped to its wrapper before the lookup. Example: "int" with an
            // Integer gives true. A null obj or unknown class name gives false.
            ret = Class.forName(getPrimitiveWrapper(type)).isAssignableFrom(obj.getClass());
        } catch (final Throwable ex) {
        }

        return ret;
    }

    static InetAddress toAddress(String host) throws InstantiationException {
        InetAddress addr = null;
        try {
            if (isNull(host) || host.equals(ALL_HOST)) {
                host = ZERO_HOST;
            }

            addr = InetAddress.getByName(host);
        } catch (final UnknownHostException ex) {
            toInstantiationException("toAddress(" + host + ")", ex);
        }
        return addr;
    }

    public static InetAddress normalize(InetAddress addr) {
        try {
            // Null, loopback and wildcard addresses are replaced by the local host. If that lookup
            // fails, the original value is kept and logged.
            if ((addr == null) || addr.getHostAddress().equalsIgnoreCase(LOOPBACK_HOST) ||
                    addr.getHostAddress().equalsIgnoreCase(ZERO_HOST)) {
                addr = InetAddress.getLocalHost();
            }
        } catch (final UnknownHostException ex) {
            s_traceLogger.fine("normalize({0})", new Object[] { addr }, ex);
        }
        return addr;
    }


    static String toHost(final InetAddress addr) {
        // The wildcard address and null both print as ALL_HOST, the same marker toAddress accepts,
        // so toHost(toAddress(h)) round-trips "[ALL]".
        return ((addr == null) || addr.getHostAddress().equals(ZERO_HOST)) ? ALL_HOST : addr.getHostName();
    }

    static String normalize(final String host) {
        String ret = ALL_HOST;
        try {
            // The host is mapped to an address and back to a name. Any failure leaves the ALL_HOST
            // default.
            ret = toHost(toAddress(host));
        } catch (final Throwable ex) {
            s_traceLogger.fine("normalize({0})", new Object[] { host }, ex);
        }

        return ret;
    }

    static void addDaemon() {
        // Threads register themselves and must call removeDaemon themselves. The set holds strong
        // references, so a thread that never removes itself stays in it.
        synchronized (s_daemons) {
            s_daemons.add(Thread.currentThread());
        }
    }

    static void removeDaemon() {
        synchronized (s_daemons) {
            s_daemons.remove(Thread.currentThread());
        }
    }

    /**
     * Membership is checked only for the calling thread, under the same lock used by add and
     * remove.
     */
    static boolean isDaemon() {
        boolean ret = false;
        synchronized (s_daemons) {
            ret = s_daemons.contains(Thread.currentThread());
        }

        return ret;
    }


    static void notSupported(final Object t,
                             final Object map,
                             final String func,
                             final Object arg) {
        throw new UnsupportedOperationException(JMSMessages.getMessage("J2EE JMS-02607",
                t, map, func, arg));
    }


    static Map makeMap() {
        // Every single map operation is synchronized. Iterating over the map still requires
        // holding its monitor.
        return Collections.synchronizedMap(new HashMap());
    }

    static String path(final String n,
                       final String s) {
        // Example: path("a", "b") gives "a/b". No separators are trimmed or checked.
        return n + "/" + s;
    }

    /**
     * ALL_HOST is the marker for every interface. toAddress and toHost translate it to and from
     * ZERO_HOST.
     */
    public static final String ALL_HOST = "[ALL]";
    public static final String LOOPBACK_HOST = "127.0.0.1";
    public static final String ZERO_HOST = "0.0.0.0";


    /**
     * This set holds the threads registered through addDaemon. Every access locks the set itself.
     */
    private static final Set s_daemons = new HashSet();

    /**
     * This field is initialized after the fields above, so during their initialization it is still
     * null, which getHostTimePrefix checks for.
     */
    private static final JMSTraceLogger s_traceLogger =
        new JMSTraceLogger((JMSUtils.jmsUtilsClass == null) ? (jmsUtilsClass =
            JMSUtils.classForName("com.dorbevel.server.jms.JMSUtils")) : JMSUtils.jmsUtilsClass);

    // CollectionIterator is here...

    public static final class CollectionIterator implements Iterator {
        /**
         * The iterator walks iter and removes from col as well. This keeps a collection in step
         * with whatever structure iter belongs to.
         */
        private final Collection m_col;
        private final Iterator m_iter;

        private Object m_next = null;
        private boolean m_isOk = false;

        CollectionIterator(final Collection col,
                           final Iterator iter) {
            this.m_col = col;
            this.m_iter = iter;
        }

        public String toString() {
            return "CollectionIterator[" + this.m_col + "]";
        }

        public boolean hasNext() {
            return this.m_iter.hasNext();
        }

        public Object next() {
            // This remembers the last element so that remove can delete it from m_col. m_isOk
            // allows one remove per next.
            this.m_next = this.m_iter.next();
            this.m_isOk = true;
            return this.m_next;
        }

        public void remove() {
            // remove without a preceding next, or a second remove after one next, throws
            // IllegalStateException.
            if (!this.m_isOk) {
                throw new IllegalStateException("remove");
            }

            this.m_iter.remove();
            // The wrapped iterator removes the element first. The collection then drops the first
            // element equal to the remembered one.
            this.m_col.remove(this.m_next);

            this.m_isOk = false;
        }
    }


    // ToStringCmp orders objects by their string form.

    private static final class ToStringCmp implements Comparator {
        ToStringCmp() {
        }

        public int compare(final Object o1,
                           final Object o2) {
            // This compares by toString, so objects with equal strings compare as equal. A null
            // element throws NullPointerException.
            return o1.toString().compareTo(o2.toString());
        }
    }

    // Lazily resolved classes used when making exceptions.

    static Class stringClass;
    static Class throwableClass;
    static Class jmsExceptionClass;
    static Class jmsSecurityExceptionClass;
    static Class invalidDestinationExceptionClass;
    static Class illegalStateExceptionClass;
    static Class transactionInProgressExceptionClass;
    static Class messageEOFExceptionClass;
    static Class runtimeExceptionClass;
    static Class ioExceptionClass;
    static Class instantiationExceptionClass;
    static Class xaExceptionClass;
    static Class remoteExceptionClass;
    static Class jmsUtilsClass;

    /**
     * A missing class is wrapped in NoClassDefFoundError and passed out through rethrow, so
     * callers get an unchecked error instead of a declared checked exception.
     */
    static Class classForName(final String name) {
        try {
            try {
                return Class.forName( name );

            } catch (final ClassNotFoundException e) {

                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e );
            }
        }
        catch ( final Throwable t ) {
            throw JMSUtils.<RuntimeException>rethrow( t );
        }
    }

   /**
    * Because T is bound to RuntimeException at the call site, the compiler accepts any Throwable
    * as unchecked and classForName needs no throws clause.
    */
   @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow( final Throwable thrown )
                throws T {

        // the cast is unchecked due to type erasure, so any Throwable is rethrown as is
        throw (T) thrown;
    }
}
