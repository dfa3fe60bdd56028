package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands for the application server's SSL port for ORMI (ormis://): a JDK SSLServerSocket on a
 * loopback port, its key and certificate taken from the keystore it is given; every connection,
 * once past the TLS handshake, is served as an ORMI connection of the stand-in server
 * (StandInServer.serve), with the same login, naming tree and objects as the plain port.
 *
 * With StandInServer's main it is started by the system properties standin.ssl.port (0: a free
 * port), standin.ssl.keyStore and standin.ssl.keyStorePassword.
 */
public class SslListener implements StandInServer.Service
{
    private static final Logger s_logger = Logger.getLogger("standin");

    private final int m_port;
    private final String m_keyStore;
    private final char[] m_password;
    private ServerSocket m_serverSocket;

    public SslListener(int port, String keyStore, String password)
    {
        m_port = port;
        m_keyStore = keyStore;
        m_password = password.toCharArray();
    }

    /** The listener that the standin.ssl.* settings ask for, or null when they ask for none. */
    public static SslListener fromSettings(Properties settings)
    {
        String port = settings.getProperty("standin.ssl.port");
        if (port == null)
            return null;
        return new SslListener(Integer.parseInt(port), settings.getProperty("standin.ssl.keyStore"),
            settings.getProperty("standin.ssl.keyStorePassword", ""));
    }

    /** A server-side TLS context whose key and certificate come from the keystore given. */
    public static SSLContext createContext(String keyStorePath, char[] password) throws IOException
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = new FileInputStream(keyStorePath);
            try
            {
                keyStore.load(in, password);
            }
            finally
            {
                in.close();
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("cannot use the keystore " + keyStorePath + ": " + e.getMessage(), e);
        }
    }

    public synchronized void start(final StandInServer server) throws IOException
    {
        SSLContext context = createContext(m_keyStore, m_password);
        SSLServerSocket serverSocket = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(m_port, 50, InetAddress.getLoopbackAddress());
        m_serverSocket = serverSocket;
        Acceptor.start(serverSocket, "standin-ormis-accept-", true, s_logger, new Acceptor.Handler()
        {
            public void accepted(Socket socket) throws IOException
            {
                socket.setTcpNoDelay(true);
                server.serve(socket);
            }
        });
    }

    public synchronized void stop()
    {
        Acceptor.close(m_serverSocket, s_logger, "closing the SSL listener failed");
        m_serverSocket = null;
    }

    /** The port listened on (-1 when not started). */
    public synchronized int getPort()
    {
        return m_serverSocket == null ? -1 : m_serverSocket.getLocalPort();
    }

    public synchronized String toString()
    {
        return "ORMI over SSL on port " + (m_serverSocket == null ? m_port : m_serverSocket.getLocalPort())
            + ", keystore " + m_keyStore;
    }
}
