package standin.jms;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.logging.Logger;

import com.dorbevel.server.jms.DorbevelQueue;
import com.dorbevel.server.jms.DorbevelTopic;
import com.dorbevel.server.jms.StandInServerSide;

import standin.Acceptor;

/**
 * Stands for the application server's JMS server (which cannot be had): a TCP listener on a
 * loopback port that logs clients in against the users it is given and serves the queues and
 * topics named in its settings (MessageStore) to each connection (JMSClientConnection). As the
 * server's configuration would, it builds the connection factories (Queue, Topic, unified and the
 * XA forms) pointing at its port; getBindings gives them, with the destinations, under the names a
 * naming tree binds them at (JMSService binds them in the stand-in server's tree).
 */
public class JMSServer
{
    private static final Logger s_logger = Logger.getLogger("standin.jms");

    private final MessageStore m_store;
    private final BiPredicate<String, String> m_login;
    private final Set<JMSClientConnection> m_connections = ConcurrentHashMap.newKeySet();
    private ServerSocket m_serverSocket;

    /**
     * queues and topics are the destination names, which are also the names they are bound at
     * (e.g. "jms/demoQueue"); login tells whether a user and password may connect.
     */
    public JMSServer(List<String> queues, List<String> topics, BiPredicate<String, String> login)
    {
        m_store = new MessageStore(queues, topics);
        m_login = login;
    }

    /** Listens on the loopback port given (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException
    {
        if (m_serverSocket != null)
            throw new IllegalStateException("already started on port " + getPort());
        m_serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Acceptor.start(m_serverSocket, "standin-jms-accept-", true, s_logger, new Acceptor.Handler()
        {
            public void accepted(Socket socket) throws IOException
            {
                socket.setTcpNoDelay(true);
                JMSClientConnection connection = new JMSClientConnection(JMSServer.this, socket);
                m_connections.add(connection);
                Thread thread = new Thread(connection, "standin-jms-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        });
        return m_serverSocket.getLocalPort();
    }

    public synchronized int getPort()
    {
        return m_serverSocket == null ? -1 : m_serverSocket.getLocalPort();
    }

    /** Stops the listener and closes every client connection. */
    public synchronized void stop()
    {
        Acceptor.close(m_serverSocket, s_logger, "closing the listener failed");
        m_serverSocket = null;
        for (JMSClientConnection connection : new ArrayList<JMSClientConnection>(m_connections))
            connection.close();
    }

    /**
     * The factories (jms/QueueConnectionFactory, jms/TopicConnectionFactory,
     * jms/ConnectionFactory, jms/XAQueueConnectionFactory, jms/XATopicConnectionFactory,
     * jms/XAConnectionFactory) pointing at the running listener, then each queue and topic under
     * its own name. The exception queue is served but not bound, as no client may send to it.
     */
    public Map<String, Object> getBindings()
    {
        Map<String, Object> bindings = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> f : StandInServerSide.connectionFactories(
                InetAddress.getLoopbackAddress(), getPort(), null, null).entrySet())
            bindings.put("jms/" + f.getKey(), f.getValue());
        for (String q : m_store.getQueueNames())
            if (!q.equals(MessageStore.EXCEPTION_QUEUE))
                bindings.put(q, new DorbevelQueue(q));
        for (String t : m_store.getTopicNames())
            bindings.put(t, new DorbevelTopic(t));
        return bindings;
    }

    public MessageStore getStore()
    {
        return m_store;
    }

    String getProviderName()
    {
        return "Stand-in JMS server";
    }

    boolean checkLogin(String user, String pass)
    {
        return m_login.test(user, pass);
    }

    void connectionClosed(JMSClientConnection connection)
    {
        m_connections.remove(connection);
    }
}
