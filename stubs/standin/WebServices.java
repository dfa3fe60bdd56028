package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stands for the application server's web-service side: the example application's greeter
 * (example.GreeterBean) deployed as the rpc-style SOAP service Greeter, at
 * http://127.0.0.1:port/axis/services/Greeter. The SOAP server is Apache Axis's own
 * SimpleAxisServer on a loopback port, its deployment the WSDD below, read in-process (read-only:
 * Axis writes no server-config.wsdd).
 *
 * With StandInServer's main its port is the system property standin.ws.port (default 9129; 0
 * picks a free one).
 */
public class WebServices implements StandInServer.Service
{
    /**
     * The greeter's greet(String) with its parameter declared: Axis cannot read the parameter names
     * from a class file using invokedynamic (Java 9+ string concatenation).
     */
    private static final String WSDD = "<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
        + " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
        + "<service name='Greeter' provider='java:RPC'>"
        + "<parameter name='className' value='example.GreeterBean'/>"
        + "<parameter name='allowedMethods' value='greet'/>"
        + "<operation name='greet' returnType='xsd:string'><parameter name='name' type='xsd:string'/></operation>"
        + "</service></deployment>";

    private final int m_port;
    private SimpleAxisServer m_server;

    public WebServices(int port)
    {
        m_port = port;
    }

    public static WebServices fromSettings(Properties settings)
    {
        return new WebServices(Integer.parseInt(settings.getProperty("standin.ws.port", "9129")));
    }

    public synchronized void start(StandInServer server) throws IOException
    {
        m_server = new SimpleAxisServer();
        m_server.setServerSocket(new ServerSocket(m_port, 50, InetAddress.getLoopbackAddress()));
        m_server.setMyConfig(new XMLStringProvider(WSDD));
        try
        {
            m_server.start(true);
        }
        catch (Exception e)
        {
            throw new IOException("starting the SOAP server failed", e);
        }
    }

    public synchronized void stop()
    {
        if (m_server != null)
            m_server.stop();
        m_server = null;
    }

    /** The port listened on (-1 when not started). */
    public synchronized int getPort()
    {
        return m_server == null ? -1 : m_server.getServerSocket().getLocalPort();
    }

    public synchronized String toString()
    {
        return "web services on port " + (m_server == null ? m_port : getPort()) + ": Greeter (example.GreeterBean)";
    }
}
