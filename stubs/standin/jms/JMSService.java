package standin.jms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

import standin.StandInServer;

/**
 * The JMS side of the stand-in server: started and stopped with it, it runs a JMSServer whose
 * logins are the stand-in server's users, and binds the connection factories and destinations in
 * the stand-in's naming tree, where a client finds them by JNDI lookup.
 *
 * Settings (system properties for StandInServer's main): standin.jms.port (the JMS port, default
 * 9127; 0 picks a free one), standin.jms.queues and standin.jms.topics (comma-separated names,
 * default jms/demoQueue and jms/demoTopic), standin.jms.httpPort (the port of the HTTP side,
 * JMSHttpEndpoint, default 9128; 0 picks a free one), whose factories are bound as well.
 */
public class JMSService implements StandInServer.Service
{
    private final int m_port;
    private final List<String> m_queues;
    private final List<String> m_topics;
    private JMSServer m_server;
    private int m_httpPort;
    private JMSHttpEndpoint m_http;

    public JMSService(int port, List<String> queues, List<String> topics)
    {
        m_port = port;
        m_queues = queues;
        m_topics = topics;
    }

    public static JMSService fromSettings(Properties settings)
    {
        return new JMSService(Integer.parseInt(settings.getProperty("standin.jms.port", "9127")),
            names(settings.getProperty("standin.jms.queues", "jms/demoQueue")),
            names(settings.getProperty("standin.jms.topics", "jms/demoTopic")))
            .setHttpPort(Integer.parseInt(settings.getProperty("standin.jms.httpPort", "9128")));
    }

    /** The port of the HTTP side (0, the default here: a free one). */
    public JMSService setHttpPort(int httpPort)
    {
        m_httpPort = httpPort;
        return this;
    }

    public synchronized void start(final StandInServer server) throws IOException
    {
        m_server = new JMSServer(m_queues, m_topics, server::checkLogin);
        m_server.start(m_port);
        m_http = new JMSHttpEndpoint(m_server);
        try
        {
            m_http.start(m_httpPort);
            Map<String, Object> bindings = m_server.getBindings();
            bindings.putAll(m_http.getBindings());
            for (Map.Entry<String, Object> binding : bindings.entrySet())
                server.getNamingTree().rebind(binding.getKey(), binding.getValue());
        }
        catch (NamingException | IOException e)
        {
            m_http.stop();
            m_server.stop();
            throw new IOException("binding the JMS objects failed", e);
        }
    }

    public synchronized void stop()
    {
        if (m_http != null)
            m_http.stop();
        if (m_server != null)
            m_server.stop();
    }

    /** The running HTTP side (null before start). */
    public synchronized JMSHttpEndpoint getHttpEndpoint()
    {
        return m_http;
    }

    /** The running JMS server (null before start). */
    public synchronized JMSServer getServer()
    {
        return m_server;
    }

    public synchronized String toString()
    {
        return "JMS on port " + (m_server == null ? m_port : m_server.getPort()) + ", queues " + m_queues
            + ", topics " + m_topics + (m_http == null ? "" : ", HTTP at " + m_http.getURL());
    }

    private static List<String> names(String list)
    {
        List<String> names = new ArrayList<String>();
        for (String name : list.split(","))
            if (name.trim().length() > 0)
                names.add(name.trim());
        return names;
    }
}
