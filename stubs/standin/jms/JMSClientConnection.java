package standin.jms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;

import static com.dorbevel.server.jms.JMSCommands.*;

import com.dorbevel.server.jms.DorbevelMessage;
import com.dorbevel.server.jms.DorbevelQueue;
import com.dorbevel.server.jms.DorbevelTopic;
import com.dorbevel.server.jms.SessionID;
import com.dorbevel.server.jms.StandInServerSide;

/**
 * Stands for the JMS server's handling of one client connection over TCP, written from what the
 * client's TCPJMSRemoteServer and JMSRemoteServer send and read: the handshake (three ints, the
 * protocol cookie 0xdeadbef2 or the older 0xdeadbef1 with version 1.0, echoed; then user and
 * password, answered 0xbabecafe and the provider name, or -1 when the login fails) and then one
 * command after another, each an int code and its arguments, each answered with a status (1234, or
 * 4321 and a serialized JMSException) and what the command returns.
 *
 * Served: register (1000), ping (1001), close (1002), knobs (1003), stats (1004), destinations
 * (2000), create and delete temporary (2002, 2003), commit, rollback, prepare and recover (3000 to
 * 3003), create and close consumer (4000, 4001; a subscription name makes it durable, kept under
 * the client id given on register), unsubscribe (4002), list and peek for browsers (5000, 5001),
 * enqueue (6000) and dequeue (6001), and the durable subscriptions (2001); with keepState the
 * work is held under the session id until commit or rollback. A command not served gets a
 * JMSException, and the connection is closed since its arguments cannot be skipped.
 */
class JMSClientConnection implements Runnable
{
    private static final Logger s_logger = Logger.getLogger("standin.jms");

    private final JMSServer m_server;
    private final Socket m_socket;
    private DataInputStream m_in;
    private DataOutputStream m_out;
    private int m_protocol;
    private String m_user;
    private String m_clientID;
    /** The client's id of this connection, given on register; noLocal compares it. */
    private String m_connID;
    private final List<Integer> m_consumers = new ArrayList<Integer>();

    JMSClientConnection(JMSServer server, Socket socket)
    {
        m_server = server;
        m_socket = socket;
    }

    public void run()
    {
        try
        {
            m_in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            m_out = new DataOutputStream(new BufferedOutputStream(m_socket.getOutputStream()));
            if (handshake())
                while (serveCommand())
                    ;
        }
        catch (EOFException e)
        {
            // the client went away
        }
        catch (IOException e)
        {
            if (!m_socket.isClosed())
                s_logger.log(Level.FINE, "JMS connection " + m_connID + " failed", e);
        }
        finally
        {
            close();
        }
    }

    void close()
    {
        if (m_connID != null)
            m_server.getStore().closeConnection(m_connID);
        try
        {
            m_socket.close();
        }
        catch (IOException e)
        {
            s_logger.log(Level.FINE, "close failed", e);
        }
        m_server.connectionClosed(this);
    }

    private boolean handshake() throws IOException
    {
        int cookie = m_in.readInt();
        int major = m_in.readInt();
        int minor = m_in.readInt();
        if ((cookie != JMS_PROTOCOL && cookie != JMS_PROTOCOL_1012) || major != 1 || minor != 0)
            return false;
        m_protocol = cookie;
        m_out.writeInt(cookie);
        m_out.writeInt(1);
        m_out.writeInt(0);
        m_out.flush();
        String user = m_in.readUTF();
        String pass = m_in.readUTF();
        if (!m_server.checkLogin(user, pass))
        {
            m_out.writeInt(JMS_LOGIN_FAILED);
            m_out.flush();
            return false;
        }
        m_user = user;
        m_out.writeInt(JMS_LOGIN);
        if (m_protocol == JMS_PROTOCOL)
            StandInServerSide.writeObject(m_server.getProviderName(), m_out);
        m_out.flush();
        return true;
    }

    /**
     * Reads one command from in and answers it on out, for a connection logged in elsewhere as
     * user under the given protocol cookie (the HTTP endpoint, which keeps this object per
     * connection id); false when the connection is to end.
     */
    boolean serveCommand(int protocol, String user, DataInputStream in, DataOutputStream out) throws IOException
    {
        m_protocol = protocol;
        m_user = user;
        m_in = in;
        m_out = out;
        return serveCommand();
    }

    /** Reads and answers one command; false when the connection is to end. */
    private boolean serveCommand() throws IOException
    {
        int command = m_in.readInt();
        try
        {
            switch (command)
            {
            case JMS_REGISTERCONN: // register: client id, connection id, user
                m_clientID = m_in.readUTF();
                m_connID = m_in.readUTF();
                m_in.readUTF();
                ok();
                break;
            case JMS_PING: // ping
                ok();
                break;
            case JMS_CLOSECONN: // close: no reply
                return false;
            case JMS_GETKNOBS: // knobs
                object(StandInServerSide.knobs());
                break;
            case JMS_GETSTATS: // stats
                object(m_server.getStore().describe());
                break;
            case JMS_GETDEST: // destinations
                m_in.readBoolean();
                object(destinations());
                break;
            case JMS_GETDUR: // durable subscriptions
                object(m_server.getStore().getDurables());
                break;
            case JMS_CREATETEMP: // create temporary: name, isQueue, domain
            {
                String name = m_in.readUTF();
                boolean isQueue = m_in.readBoolean();
                m_in.readInt();
                m_server.getStore().createTemporary(connID(), name, isQueue);
                ok();
                break;
            }
            case JMS_DELETETEMP: // delete temporary: name
                m_server.getStore().deleteTemporary(m_in.readUTF());
                ok();
                break;
            case JMS_COMMIT: // commit
                m_server.getStore().commit(StandInServerSide.readSessionID(m_protocol, m_in));
                ok();
                break;
            case JMS_ROLLBACK: // rollback
                m_server.getStore().rollback(StandInServerSide.readSessionID(m_protocol, m_in));
                ok();
                break;
            case JMS_PREPAREX: // prepare (an XA branch)
                m_server.getStore().prepare(connID(), StandInServerSide.readSessionID(m_protocol, m_in));
                ok();
                break;
            case JMS_RECOVERX: // recover: the prepared branches
                object(m_server.getStore().recover());
                break;
            case JMS_CREATECONS: // create consumer: destination, subscription name, selector, noLocal
            {
                String dest = m_in.readUTF();
                String name = m_in.readUTF();
                String selector = m_in.readUTF();
                boolean noLocal = m_in.readBoolean();
                int id = name.length() > 0
                    ? m_server.getStore().createDurableSubscriber(connID(), m_clientID, dest, name, selector, noLocal)
                    : m_server.getStore().createConsumer(connID(), dest, selector, noLocal);
                m_consumers.add(id);
                ok();
                m_out.writeInt(id);
                break;
            }
            case JMS_CLOSECONS: // close consumer
            {
                Integer id = m_in.readInt();
                m_server.getStore().closeConsumer(id);
                m_consumers.remove(id);
                ok();
                break;
            }
            case JMS_UNSUBSCRIBE: // unsubscribe: subscription name
                m_server.getStore().unsubscribe(m_clientID, m_in.readUTF());
                ok();
                break;
            case JMS_LISTMSGS: // list messages: destination, subscription name, session id, selector
            {
                String dest = m_in.readUTF();
                String name = m_in.readUTF();
                StandInServerSide.readSessionID(m_protocol, m_in);
                object(m_server.getStore().list(m_clientID, dest, name, m_in.readUTF()));
                break;
            }
            case JMS_PEEKMSG: // peek: destination, subscription name, message id
            {
                String dest = m_in.readUTF();
                String name = m_in.readUTF();
                message(m_server.getStore().peek(m_clientID, dest, name, m_in.readUTF()));
                break;
            }
            case JMS_ENQMSG: // enqueue: destination, session id, keepState, message, isXA
            {
                String dest = m_in.readUTF();
                SessionID sessionID = StandInServerSide.readSessionID(m_protocol, m_in);
                boolean keepState = m_in.readBoolean();
                DorbevelMessage msg = StandInServerSide.readMessage(m_in);
                boolean isXA = m_in.readBoolean();
                m_server.getStore().enqueue(connID(), dest, msg, keepState ? sessionID : null);
                ok();
                break;
            }
            case JMS_DEQMSG: // dequeue: consumer id, session id, transaction string, keepState, isXA
            {
                int id = m_in.readInt();
                SessionID sessionID = StandInServerSide.readSessionID(m_protocol, m_in);
                m_in.readUTF();
                boolean keepState = m_in.readBoolean();
                boolean isXA = m_in.readBoolean();
                if (!m_consumers.contains(id))
                    throw new JMSException("No consumer " + id + " on this connection");
                message(m_server.getStore().dequeue(id, m_connID, keepState ? sessionID : null));
                break;
            }
            default:
                exception(new JMSException("Command " + command + " is not served by the stand-in JMS server"));
                m_out.flush();
                return false;
            }
        }
        catch (JMSException e)
        {
            exception(e);
        }
        m_out.flush();
        return true;
    }

    private String connID() throws JMSException
    {
        if (m_connID == null)
            throw new JMSException("Connection not registered");
        return m_connID;
    }

    private ArrayList<Object> destinations()
    {
        ArrayList<Object> list = new ArrayList<Object>();
        for (String q : m_server.getStore().getQueueNames())
            list.add(new DorbevelQueue(q));
        for (String t : m_server.getStore().getTopicNames())
            list.add(new DorbevelTopic(t));
        return list;
    }

    private void ok() throws IOException
    {
        m_out.writeInt(JMS_OK);
    }

    private void object(Serializable obj) throws IOException
    {
        ok();
        m_out.writeBoolean(obj != null);
        if (obj != null)
            StandInServerSide.writeObject(obj, m_out);
    }

    private void message(DorbevelMessage msg) throws IOException
    {
        ok();
        m_out.writeBoolean(msg != null);
        if (msg != null)
            StandInServerSide.writeMessage(msg, m_out);
    }

    private void exception(JMSException e) throws IOException
    {
        m_out.writeInt(JMS_EXCEPTION);
        StandInServerSide.writeObject(e, m_out);
    }

    public String toString()
    {
        return "JMSClientConnection[" + m_user + "," + m_clientID + "," + m_connID + "]";
    }
}
