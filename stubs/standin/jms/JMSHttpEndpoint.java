package standin.jms;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import static com.dorbevel.server.jms.JMSCommands.*;

import com.dorbevel.server.jms.StandInServerSide;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands for the application server's JMS HTTP tunnel (the servlet a connection factory with an
 * http:// tunnel points at), written from what the client's HTTPJMSRemoteServer posts and reads. It
 * listens on a loopback port and serves the same queues and topics as the JMSServer it is given,
 * at the path /jms. Every POST carries one command: the protocol cookie 0xdeadbf56 with version
 * 1.0, the serialized address and the port the client was given for the JMS server, the
 * connection id, a sequence number, user and password, then the command as over TCP. The answer
 * (Content-Type application/octet-stream) echoes the three ints, gives 0xbabecafe (or -1 when the
 * login fails), the provider name when the sequence number is 1, and the command's reply.
 *
 * The state of each HTTP connection (its registration and consumers) is a JMSClientConnection
 * kept by connection id, so the commands are handled as over TCP. Sequence number 1 starts a
 * connection; a request with the sequence number of the last one served is a resend and gets the
 * same reply again without the work being done twice; a connection id not known (after restart)
 * with a later sequence number is answered -1234, upon which the client registers again.
 */
public class JMSHttpEndpoint
{
    static final String PATH = "/jms";
    static final String CONTENT_TYPE = "application/octet-stream";

    private static final Logger s_logger = Logger.getLogger("standin.jms");

    private final JMSServer m_server;
    /** The HTTP connections by connection id. */
    private final Map<String, HttpConnection> m_connections = new HashMap<String, HttpConnection>();
    private final AtomicInteger m_threads = new AtomicInteger();
    private HttpServer m_http;
    private ExecutorService m_executor;
    private int m_port;

    public JMSHttpEndpoint(JMSServer server)
    {
        m_server = server;
    }

    /** Listens on the loopback port given (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException
    {
        if (m_http != null)
            throw new IllegalStateException("already started on port " + m_port);
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        m_http.createContext(PATH, this::handle);
        m_executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "standin-jms-http-" + m_threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        m_http.setExecutor(m_executor);
        m_http.start();
        m_port = m_http.getAddress().getPort();
        return m_port;
    }

    /** Stops the listener and forgets every HTTP connection, as a server going down does. */
    public synchronized void stop()
    {
        if (m_http != null)
        {
            m_http.stop(0);
            m_executor.shutdown();
            m_http = null;
        }
        ArrayList<HttpConnection> connections;
        synchronized (m_connections)
        {
            connections = new ArrayList<HttpConnection>(m_connections.values());
            m_connections.clear();
        }
        for (HttpConnection connection : connections)
            connection.m_connection.close();
    }

    /** Stops and starts again on the same port: the clients find their connections gone. */
    public synchronized void restart() throws IOException
    {
        stop();
        start(m_port);
    }

    public synchronized int getPort()
    {
        return m_http == null ? -1 : m_port;
    }

    /** The URL the HTTP factories tunnel through, e.g. http://127.0.0.1:9128/jms. */
    public String getURL()
    {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort() + PATH;
    }

    /**
     * The factories tunnelling through this endpoint to the JMS server, under the names the TCP
     * ones have with "Http" put in front: jms/HttpQueueConnectionFactory,
     * jms/HttpTopicConnectionFactory, jms/HttpConnectionFactory and the XA forms.
     */
    public Map<String, Object> getBindings()
    {
        Map<String, Object> bindings = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> f : StandInServerSide.connectionFactories(
                InetAddress.getLoopbackAddress(), m_server.getPort(), getURL(), null, null).entrySet())
            bindings.put("jms/Http" + f.getKey(), f.getValue());
        return bindings;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            if (!"POST".equals(exchange.getRequestMethod()))
            {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try
            {
                serve(new DataInputStream(new BufferedInputStream(exchange.getRequestBody())),
                    new DataOutputStream(answer));
            }
            catch (IOException e)
            {
                s_logger.log(Level.FINE, "bad JMS HTTP request", e);
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPE);
            exchange.sendResponseHeaders(200, answer.size());
            OutputStream out = exchange.getResponseBody();
            answer.writeTo(out);
            out.close();
        }
        finally
        {
            exchange.close();
        }
    }

    private void serve(DataInputStream in, DataOutputStream out) throws IOException
    {
        int cookie = in.readInt();
        int major = in.readInt();
        int minor = in.readInt();
        if (cookie != JMS_HTTP_PROTOCOL || major != 1 || minor != 0)
            throw new IOException("not the JMS HTTP protocol 1.0: " + Integer.toHexString(cookie));
        out.writeInt(cookie);
        out.writeInt(1);
        out.writeInt(0);
        StandInServerSide.readObject(in); // the JMS server's address and port given to the client
        in.readInt();
        String connID = in.readUTF();
        long sequence = in.readLong();
        String user = in.readUTF();
        String pass = in.readUTF();
        if (!m_server.checkLogin(user, pass))
        {
            out.writeInt(JMS_LOGIN_FAILED);
            return;
        }
        out.writeInt(JMS_LOGIN);
        if (sequence == 1)
            StandInServerSide.writeObject(m_server.getProviderName(), out);

        HttpConnection connection;
        synchronized (m_connections)
        {
            connection = m_connections.get(connID);
            if (sequence == 1 && (connection == null || connection.m_lastSequence != 1))
            {
                if (connection != null)
                    connection.m_connection.close();
                connection = new HttpConnection(new JMSClientConnection(m_server, new Socket()));
                m_connections.put(connID, connection);
            }
        }
        if (connection == null)
        {
            out.writeInt(SEQUENCE_NUMBER_TOO_LARGE);
            return;
        }
        synchronized (connection)
        {
            if (sequence != connection.m_lastSequence)
            {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                boolean open = connection.m_connection.serveCommand(JMS_PROTOCOL, user, in,
                    new DataOutputStream(reply));
                connection.m_lastSequence = sequence;
                connection.m_lastReply = reply.toByteArray();
                if (!open)
                {
                    synchronized (m_connections)
                    {
                        m_connections.remove(connID, connection);
                    }
                    connection.m_connection.close();
                }
            }
            out.write(connection.m_lastReply);
        }
    }

    /** One HTTP connection: its state, and the last sequence number served with its reply. */
    private static final class HttpConnection
    {
        /** Holds no socket (an unconnected one, closed with it): the commands come by HTTP. */
        final JMSClientConnection m_connection;
        long m_lastSequence;
        byte[] m_lastReply;

        HttpConnection(JMSClientConnection connection)
        {
            m_connection = connection;
        }
    }
}
