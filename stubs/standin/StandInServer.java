package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Stands for the application server's naming side over its ORMI protocol (the server itself
 * cannot be had): it listens on a loopback port, logs clients in against the users it is given,
 * and serves lookup, list, bind, unbind and release on one naming tree kept in memory (NamingTree;
 * every application name a client asks for sees the same tree). The protocol is in
 * OrmiConnection and NamingCommands. It also stands for the deployed application: remote calls on
 * its objects and session beans, and its classes for the client (RemoteObjects, BeanContainer,
 * InvocationCommands).
 *
 * Run it with {@code java standin.StandInServer <port> <user>:<password> ...} (port 0 picks a free
 * one); tests start it in-process with start(0) and stop(). registerCommand takes the handler of
 * an ORMI request (naming, remote invocation, class data), registerConnectionType serves
 * connections that do not start with the ORMI header (peer lookup), and addService adds listeners
 * of their own (JMS, SSL, HTTP tunnel, web services), which can hand ORMI sockets to serve(Socket)
 * and bind their objects in getNamingTree().
 */
public class StandInServer
{
    /** The ORMI version spoken: 1.3 unless setProtocolMinor lowers it. */
    public static final int ORMI_MAJOR = 1;

    private static final Logger s_logger = Logger.getLogger("standin");

    private final NamingTree m_namingTree = new NamingTree();
    private final RemoteObjects m_remoteObjects = new RemoteObjects(this);
    private final Map<String, String> m_users = new ConcurrentHashMap<String, String>();
    private final Map<Integer, CommandHandler> m_commands = new ConcurrentHashMap<Integer, CommandHandler>();
    private final Map<Integer, ConnectionTypeHandler> m_connectionTypes = new ConcurrentHashMap<Integer, ConnectionTypeHandler>();
    private final List<Service> m_services = new CopyOnWriteArrayList<Service>();
    private final Set<OrmiConnection> m_connections = ConcurrentHashMap.newKeySet();
    private final AtomicInteger m_sessions = new AtomicInteger();
    private volatile int m_protocolMinor = 3;
    private ServerSocket m_serverSocket;

    /**
     * A part of the stand-in with a life of its own (a listener of another protocol), started and
     * stopped with the server.
     */
    public interface Service
    {
        void start(StandInServer server) throws IOException;

        void stop();
    }

    /**
     * Serves a connection whose first byte is not the ORMI header byte; it gets that byte and the
     * connection's streams, and the connection is closed when it returns.
     */
    public interface ConnectionTypeHandler
    {
        void handle(int firstByte, InputStream in, OutputStream out) throws IOException;
    }

    public StandInServer()
    {
        NamingCommands.register(this);
        InvocationCommands.register(this);
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: java standin.StandInServer <port> <user>:<password> [<user>:<password> ...]");
            System.exit(2);
        }
        StandInServer server = new StandInServer();
        for (int i = 1; i < args.length; i++)
        {
            int colon = args[i].indexOf(':');
            if (colon <= 0)
            {
                System.err.println("not <user>:<password>: " + args[i]);
                System.exit(2);
            }
            server.addUser(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        standin.jms.JMSService jms = standin.jms.JMSService.fromSettings(System.getProperties());
        server.addService(jms);
        server.getRemoteObjects().deployFromSettings(System.getProperties());
        List<Service> optional = new ArrayList<Service>();
        SslListener ssl = SslListener.fromSettings(System.getProperties());
        optional.add(ssl);
        optional.add(HttpTunnel.fromSettings(System.getProperties()));
        optional.add(PeerLookup.fromSettings(System.getProperties()));
        optional.add(OpmnRegistration.fromSettings(System.getProperties(), ssl)); // after ssl: registers its port
        optional.add(WebServices.fromSettings(System.getProperties()));
        optional.removeIf(java.util.Objects::isNull);
        for (Service service : optional)
            server.addService(service);
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server: ORMI on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port
                + ", users " + server.m_users.keySet());
        System.out.println("Stand-in server: " + jms);
        System.out.println("Stand-in server: " + server.getRemoteObjects());
        for (Service service : optional)
            System.out.println("Stand-in server: " + service);
    }

    public void addUser(String name, String password)
    {
        m_users.put(name, password);
    }

    /** True when name is one of the users and password is its password. */
    public boolean checkLogin(String name, String password)
    {
        String expected = name == null ? null : m_users.get(name);
        return expected != null && expected.equals(password);
    }

    public NamingTree getNamingTree()
    {
        return m_namingTree;
    }

    /** The application's remote objects and beans, and their export to clients. */
    public RemoteObjects getRemoteObjects()
    {
        return m_remoteObjects;
    }

    public void registerCommand(int command, CommandHandler handler)
    {
        m_commands.put(command, handler);
    }

    CommandHandler getCommand(int command)
    {
        return m_commands.get(command);
    }

    public void registerConnectionType(int firstByte, ConnectionTypeHandler handler)
    {
        m_connectionTypes.put(firstByte, handler);
    }

    ConnectionTypeHandler getConnectionType(int firstByte)
    {
        return m_connectionTypes.get(firstByte);
    }

    /** Adds a service; it is started now if the server runs, else by start. */
    public synchronized void addService(Service service) throws IOException
    {
        m_services.add(service);
        if (m_serverSocket != null)
            service.start(this);
    }

    /** Lowers the ORMI minor version offered (0 to 3), to serve clients as older servers did. */
    public void setProtocolMinor(int minor)
    {
        m_protocolMinor = minor;
    }

    public int getProtocolMinor()
    {
        return m_protocolMinor;
    }

    /** Listens on the loopback port given (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException
    {
        if (m_serverSocket != null)
            throw new IllegalStateException("already started on port " + getPort());
        m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Acceptor.start(m_serverSocket, "standin-ormi-accept-", false, s_logger, new Acceptor.Handler()
        {
            public void accepted(Socket socket) throws IOException
            {
                socket.setTcpNoDelay(true);
                serve(socket);
            }
        });
        try
        {
            for (Service service : m_services)
                service.start(this);
        }
        catch (IOException e)
        {
            stop();
            throw e;
        }
        return m_serverSocket.getLocalPort();
    }

    public synchronized int getPort()
    {
        return m_serverSocket == null ? -1 : m_serverSocket.getLocalPort();
    }

    /** Stops the services, the listener and every open connection. */
    public synchronized void stop()
    {
        for (Service service : m_services)
            service.stop();
        Acceptor.close(m_serverSocket, s_logger, "closing the listener failed");
        m_serverSocket = null;
        for (OrmiConnection connection : new ArrayList<OrmiConnection>(m_connections))
            connection.close();
    }

    /** Runs an ORMI connection on a socket accepted elsewhere (for example by an SSL listener). */
    public void serve(Socket socket)
    {
        OrmiConnection connection = new OrmiConnection(this, socket);
        m_connections.add(connection);
        Thread thread = new Thread(connection, "standin-ormi-" + socket.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** The number of logins accepted since the start. */
    public int getSessionCount()
    {
        return m_sessions.get();
    }

    /** The ORMI connections still open. */
    public List<OrmiConnection> getConnections()
    {
        return new ArrayList<OrmiConnection>(m_connections);
    }

    void sessionStarted(OrmiConnection connection)
    {
        m_sessions.incrementAndGet();
    }

    void connectionClosed(OrmiConnection connection)
    {
        m_connections.remove(connection);
    }
}
