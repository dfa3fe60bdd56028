package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ias.opmn.optic.OpmnQuery;
import oracle.ias.opmn.optic.OpticException;

/**
 * Stands for a server's registration with its process manager (ProcessManager, the stand-in):
 * when the stand-in server starts it registers its instance name, process set (default_group),
 * loopback host, applications (by default none, which the client takes as every application, as
 * the stand-in serves every application name), its rmi port and, when it has an SSL listener,
 * that listener's port as its rmis port; when it stops it unregisters, and the process manager
 * then reports it as down (as it does once the rmi port no longer answers). Both requests go
 * through the process manager client API (OpmnQuery). Added to a server
 * with addService; StandInServer's main adds it when the system property standin.opmn=host:port
 * names the process manager (standin.opmn.instance, default "home", and
 * standin.opmn.applications, a comma list, describe the server).
 */
public class OpmnRegistration implements StandInServer.Service
{
    public static final String DEFAULT_PROCESS_SET = "default_group";

    private static final Logger s_logger = Logger.getLogger("standin");

    private final String m_managerHost;
    private final int m_managerPort;
    private final String m_instance;
    private final String[] m_applications;
    private SslListener m_secureListener;
    private String m_uniqueId;

    public OpmnRegistration(String managerHost, int managerPort, String instance, String... applications)
    {
        m_managerHost = managerHost;
        m_managerPort = managerPort;
        m_instance = instance;
        m_applications = applications;
    }

    /**
     * The registration that the standin.opmn settings ask for, or null when they ask for none;
     * the SSL listener (may be null) gives the rmis port.
     */
    public static OpmnRegistration fromSettings(Properties settings, SslListener secureListener)
    {
        String manager = settings.getProperty("standin.opmn");
        if (manager == null)
            return null;
        int colon = manager.lastIndexOf(':');
        String applications = settings.getProperty("standin.opmn.applications", "");
        OpmnRegistration registration = new OpmnRegistration(manager.substring(0, colon),
            Integer.parseInt(manager.substring(colon + 1)), settings.getProperty("standin.opmn.instance", "home"),
            applications.length() == 0 ? new String[0] : applications.split(","));
        registration.m_secureListener = secureListener;
        return registration;
    }

    public void start(StandInServer server) throws IOException
    {
        StringBuilder request = new StringBuilder("/register?instance=").append(encode(m_instance))
            .append("&set=").append(DEFAULT_PROCESS_SET)
            .append("&host=").append(encode(InetAddress.getLoopbackAddress().getHostAddress()));
        for (String application : m_applications)
            request.append("&app=").append(encode(application));
        request.append("&conn=").append(encode("rmi:" + server.getPort()));
        if (m_secureListener != null && m_secureListener.getPort() >= 0)
            request.append("&conn=").append(encode("rmis:" + m_secureListener.getPort()));
        try
        {
            m_uniqueId = new OpmnQuery(m_managerHost, m_managerPort, null, null).getBuf(request.toString());
        }
        catch (OpticException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        s_logger.fine("registered with the process manager as " + m_uniqueId);
    }

    public String toString()
    {
        return "registered with the process manager at " + m_managerHost + ":" + m_managerPort + " as " + m_uniqueId;
    }

    public void stop()
    {
        if (m_uniqueId == null)
            return;
        try
        {
            new OpmnQuery(m_managerHost, m_managerPort, null, null).getBuf("/unregister?uniqueid=" + encode(m_uniqueId));
        }
        catch (IOException | OpticException e)
        {
            s_logger.log(Level.FINE, "unregistering from the process manager failed", e);
        }
        m_uniqueId = null;
    }

    private static String encode(String s) throws IOException
    {
        return URLEncoder.encode(s, "UTF-8");
    }
}
