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
 * default jms/demoQueue and jms/demoTopic).
 */
public class JMSService implements StandInServer.Service
{
    private final int m_port;
    private final List<String> m_queues;
    private final List<String> m_topics;
    private JMSServer m_server;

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
            names(settings.getProperty("standin.jms.topics", "jms/demoTopic")));
    }

    public synchronized void start(final StandInServer server) throws IOException
    {
        m_server = new JMSServer(m_queues, m_topics, server::checkLogin);
        m_server.start(m_port);
        try
        {
            for (Map.Entry<String, Object> binding : m_server.getBindings().entrySet())
                server.getNamingTree().rebind(binding.getKey(), binding.getValue());
        }
        catch (NamingException e)
        {
            m_server.stop();
            throw new IOException("binding the JMS objects failed", e);
        }
    }

    public synchronized void stop()
    {
        if (m_server != null)
            m_server.stop();
    }

    /** The running JMS server (null before start). */
    public synchronized JMSServer getServer()
    {
        return m_server;
    }

    public synchronized String toString()
    {
        return "JMS on port " + (m_server == null ? m_port : m_server.getPort()) + ", queues " + m_queues
            + ", topics " + m_topics;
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
