package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dorbevel.io.ClassLoaderObjectInputStream;
import com.dorbevel.io.IOUtils;
import com.dorbevel.server.rmi.Credentials;
import com.dorbevel.server.rmi.StandInServerSide;

/**
 * Stands for the server end of one ORMI connection, written from what the client sends and reads:
 * the version handshake (each side sends 227, CR LF CR LF, major, minor; the lower version is
 * used), the login (user and password in the clear below 1.2, the password encrypted after a key
 * exchange from 1.2; read as the client package's RMIProtocol reads it, through
 * com.dorbevel.server.rmi.StandInServerSide), the domain, the login reply (12, timeout,
 * serialization type, then the server's object stream), the client's stream header, and then the
 * requests: from 1.3 each one a length-prefixed, header-less object stream carrying the command,
 * the interceptor contexts and the payload; below 1.3 one continuous stream. Requests other than
 * disconnect (22), domain (25) and transaction (26) are numbered from 0 as the client numbers them
 * and handed to the CommandHandler registered for their command. Replies go out on one continuous
 * object stream: command, call id, (1.3) the interceptor marker, status, payload.
 */
public class OrmiConnection implements Runnable
{
    static final int MESSAGE_DISCONNECT = 22;
    static final int MESSAGE_SET_DOMAIN = 25;
    static final int MESSAGE_TRANSACTION_COMMAND = 26;
    static final int MESSAGE_INVALID_LOGIN = 11;
    static final int MESSAGE_LOGIN_OK = 12;
    static final int SERIALIZATION_TYPE = 1;
    static final byte[] OBJECT_STREAM_HEADER = {(byte) 0xAC, (byte) 0xED, 0x00, 0x05};

    private static final Logger s_logger = Logger.getLogger("standin");

    private final StandInServer m_server;
    private final Socket m_socket;
    private final ReentrantLock m_outLock = new ReentrantLock();
    private final Map<Long, Object> m_exported = Collections.synchronizedMap(new HashMap<Long, Object>());
    private InputStream m_in;
    private OutputStream m_rawOut;
    private ObjectOutputStream m_out;
    private ObjectInputStream m_continuousIn;
    private int m_minor;
    private String m_user;
    private String m_domain;
    private int m_nextCallId;
    private volatile String m_clientDisconnectMessage;

    OrmiConnection(StandInServer server, Socket socket)
    {
        m_server = server;
        m_socket = socket;
    }

    /** The minor protocol version in use (major is 1). */
    public int getProtocolMinor()
    {
        return m_minor;
    }

    /** The message of the client's disconnect command, null until one came. */
    public String getClientDisconnectMessage()
    {
        return m_clientDisconnectMessage;
    }

    /**
     * The objects this connection has handed out by id, so that a release (command 8) can drop
     * them; whatever exports remote objects to the client puts them here (RemoteObjects puts each
     * object with the checksum sent with its id).
     */
    public Map<Long, Object> getExportedObjects()
    {
        return m_exported;
    }

    public void run()
    {
        try
        {
            m_in = new BufferedInputStream(m_socket.getInputStream());
            m_rawOut = new BufferedOutputStream(m_socket.getOutputStream());
            int type = m_in.read();
            if (type == Wire.ORMI_CONNECTION)
            {
                if (login())
                    serveRequests();
            }
            else if (type >= 0)
            {
                StandInServer.ConnectionTypeHandler handler = m_server.getConnectionType(type);
                if (handler != null)
                    handler.handle(type, m_in, m_rawOut);
                else
                    s_logger.fine("not an ORMI connection, first byte " + type);
            }
        }
        catch (EOFException e)
        {
            s_logger.log(Level.FINER, "client closed the connection", e);
        }
        catch (SocketException e)
        {
            s_logger.log(Level.FINER, "connection closed", e);
        }
        catch (Exception e)
        {
            s_logger.log(Level.WARNING, "ORMI connection of user '" + m_user + "' (1." + m_minor + ") failed", e);
        }
        finally
        {
            close();
            m_server.connectionClosed(this);
        }
    }

    /** Closes the socket; the connection's thread then ends. */
    public void close()
    {
        try
        {
            m_socket.close();
        }
        catch (IOException e)
        {
            s_logger.log(Level.FINEST, "close failed", e);
        }
    }

    private boolean login() throws IOException
    {
        int[] clientVersion = Wire.readVersionHeaderBody(m_in);
        m_in.read(); // the client's flag byte after its header, always false
        if (clientVersion[0] != StandInServer.ORMI_MAJOR)
            throw new IOException("Unsupported ORMI version " + clientVersion[0] + "." + clientVersion[1]);
        m_minor = Math.min(clientVersion[1], m_server.getProtocolMinor());
        Wire.writeVersionHeader(m_rawOut, StandInServer.ORMI_MAJOR, m_server.getProtocolMinor());
        m_rawOut.flush();

        Credentials credentials = StandInServerSide.receiveCredentials(m_minor, m_in, m_rawOut);
        m_user = credentials.getUsername();
        String password = credentials.getPassword();
        m_domain = IOUtils.readUTF(m_in);

        if (!m_server.checkLogin(m_user, password))
        {
            s_logger.info("login refused for user '" + m_user + "'");
            IOUtils.writeCompressedInt(m_rawOut, MESSAGE_INVALID_LOGIN);
            IOUtils.writeUTF(m_rawOut, "Invalid username or password for " + (m_domain.length() == 0 ? "the default application" : m_domain));
            m_rawOut.flush();
            return false;
        }
        IOUtils.writeCompressedInt(m_rawOut, MESSAGE_LOGIN_OK);
        IOUtils.writeCompressedInt(m_rawOut, 0); // no timeout
        IOUtils.writeCompressedInt(m_rawOut, SERIALIZATION_TYPE);
        m_out = m_server.getRemoteObjects().createReplyStream(this, m_rawOut);
        m_out.flush();

        int serializationType = IOUtils.readCompressedInt(m_in);
        if (serializationType != SERIALIZATION_TYPE)
            throw new IOException("Unsupported serialization type " + serializationType);
        for (byte b : OBJECT_STREAM_HEADER)
        {
            if ((byte) m_in.read() != b)
                throw new IOException("Bad object stream header");
        }
        if (m_minor < 3)
            m_continuousIn = new RequestInputStream(m_in);
        m_server.sessionStarted(this);
        s_logger.fine("user '" + m_user + "' logged in to '" + m_domain + "', ORMI 1." + m_minor);
        return true;
    }

    private void serveRequests() throws IOException
    {
        while (!m_socket.isClosed())
        {
            ObjectInputStream in;
            if (m_minor >= 3)
            {
                int length = IOUtils.readCompressedInt(m_in);
                in = new RequestInputStream(new ByteArrayInputStream(Wire.readFully(m_in, length)));
            }
            else
                in = m_continuousIn;
            if (!handleRequest(in))
                return;
        }
    }

    /**
     * Reads one message of the client from in and handles it; returns false when the connection
     * is to end (the client disconnected, or sent a command this server does not serve).
     */
    protected boolean handleRequest(ObjectInputStream in) throws IOException
    {
        int command = in.read();
        if (command < 0)
            return false;
        if (command == MESSAGE_DISCONNECT)
        {
            m_clientDisconnectMessage = IOUtils.readUTF(in);
            s_logger.fine("client disconnected: " + m_clientDisconnectMessage);
            return false;
        }
        if (command == MESSAGE_SET_DOMAIN)
        {
            m_domain = in.readUTF();
            return true;
        }
        CommandHandler handler = m_server.getCommand(command);
        // A transaction command (26) ends the session with a disconnect even when a handler is
        // registered for 26, whereas a full server carries such commands out.
        if (handler == null || command == MESSAGE_TRANSACTION_COMMAND)
        {
            sendDisconnect("Command " + command + " is not supported by this server");
            return false;
        }
        int id = m_nextCallId++;
        skipContexts(in);
        handler.handle(new OrmiCall(this, id), in);
        return true;
    }

    /** Reads past the interceptor contexts of a 1.3 request: {true, int id, object}* false. */
    private void skipContexts(ObjectInputStream in) throws IOException
    {
        if (m_minor < 3)
            return;
        // The interceptor contexts are read only to get past them and are then dropped, so no
        // server-side interceptor ever sees them, as one would on a full server. The call id is
        // taken before they are read, so the numbering still matches the client's.
        while (in.readBoolean())
        {
            in.readInt();
            try
            {
                in.readObject();
            }
            catch (ClassNotFoundException e)
            {
                throw new IOException("Interceptor context of an unknown class: " + e.getMessage(), e);
            }
        }
    }

    /** Sends the disconnect command (22) with its message. */
    public void sendDisconnect(String message) throws IOException
    {
        m_outLock.lock();
        try
        {
            m_out.reset();
            m_out.write(MESSAGE_DISCONNECT);
            IOUtils.writeUTF(m_out, message);
            m_out.flush();
        }
        finally
        {
            m_outLock.unlock();
        }
    }

    ObjectOutputStream beginResponse(int responseCommand, int id, boolean normal, int status) throws IOException
    {
        m_outLock.lock();
        try
        {
            m_out.reset();
            m_out.write(responseCommand);
            IOUtils.writeCompressedInt(m_out, id);
            if (m_minor >= 3)
            {
                m_out.writeBoolean(normal);
                if (normal)
                    m_out.writeBoolean(false); // no reply contexts
            }
            if (status >= 0)
                m_out.write(status);
            return m_out;
        }
        catch (IOException e)
        {
            m_outLock.unlock();
            throw e;
        }
    }

    void endResponse() throws IOException
    {
        try
        {
            m_out.flush();
        }
        finally
        {
            m_outLock.unlock();
        }
    }

    /**
     * The client's request streams carry no stream header of their own; their classes are the
     * application's.
     */
    private class RequestInputStream extends ClassLoaderObjectInputStream
    {
        RequestInputStream(InputStream in) throws IOException
        {
            super(in, m_server.getRemoteObjects().getApplicationClassLoader());
            enableResolveObject(true);
        }

        protected Object resolveObject(Object object) throws IOException
        {
            return m_server.getRemoteObjects().resolve(OrmiConnection.this, object);
        }

        protected void readStreamHeader()
        {
        }
    }
}
