package oracle.oc4j.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.SSLHandshakeException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.Greeter;
import standin.SslListener;
import standin.StandInServer;

/**
 * Remote JNDI and remote calls over ormis:// (RMIInitialContext.establishSSLConfig, SSLUtils, OC4JSSLSocketFactory)
 * against the stand-in server's SSL listener; the key and trust stores are made with keytool.
 */
public class OrmisNamingTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static File s_serverKeys;
    private static File s_trustingStore;
    private static File s_otherStore;

    private StandInServer m_server;
    private SslListener m_listener;

    @BeforeClass
    public static void makeStores() throws Exception
    {
        s_serverKeys = new File(s_folder.getRoot(), "server.jks");
        s_trustingStore = new File(s_folder.getRoot(), "trust.jks");
        s_otherStore = new File(s_folder.getRoot(), "other.jks");
        File certificate = new File(s_folder.getRoot(), "server.cer");
        // The trust store receives only the exported certificate, not the private key; the other
        // store's key pair has no link to the server's certificate, so it gives the client nothing
        // to validate the server with.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-keystore", s_serverKeys.getPath(), "-storepass", "serverpw", "-keypass", "serverpw");
        keytool("-exportcert", "-alias", "server", "-file", certificate.getPath(),
                "-keystore", s_serverKeys.getPath(), "-storepass", "serverpw");
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", certificate.getPath(),
                "-keystore", s_trustingStore.getPath(), "-storepass", "trustpw");
        keytool("-genkeypair", "-alias", "other", "-keyalg", "RSA", "-dname", "CN=other",
                "-keystore", s_otherStore.getPath(), "-storepass", "otherpw", "-keypass", "otherpw");
    }

    /**
     * Runs keytool from the running JDK's bin directory with its output discarded, and fails class
     * setup on a nonzero exit code, naming the keytool subcommand in the message.
     */
    private static void keytool(String... args) throws Exception
    {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("keytool " + args[0], 0, process.waitFor());
    }

    private void startServer() throws Exception
    {
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        // The SSL listener takes port 0 and connect reads its actual port through getPort; the
        // port returned by the server's own start(0) is not used for ormis connections.
        m_listener = new SslListener(0, s_serverKeys.getPath(), "serverpw");
        m_server.addService(m_listener);
        m_server.getRemoteObjects().deployFromSettings(new Properties());
        m_server.start(0);
    }

    @After
    public void stopServer()
    {
        if (m_server != null)
            m_server.stop();
    }

    private Context connect(File trustStore, String trustStorePassword) throws NamingException
    {
        return connect("trustStore", trustStore, trustStorePassword);
    }

    /**
     * store becomes part of both environment keys, so connect("keyStore", ...) sends
     * oc4j.rmi.keyStoreLoc and oc4j.rmi.keyStorePass instead of the trust store keys.
     */
    private Context connect(String store, File file, String password) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, "ormis://127.0.0.1:" + m_listener.getPort() + "/app");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "welcome");
        env.put("oc4j.rmi." + store + "Loc", file.getPath());
        env.put("oc4j.rmi." + store + "Pass", password);
        return new InitialContext(env);
    }

    @Test(timeout = 30000)
    public void remoteCallOverSsl() throws Exception
    {
        startServer();
        // Both the lookup and the greet call must succeed when the trust store holds the server's
        // certificate.
        Greeter greeter = (Greeter) connect(s_trustingStore, "trustpw").lookup("example/Greeter");
        assertEquals("Hello, Ann", greeter.greet("Ann"));
    }

    @Test(timeout = 30000)
    public void keyStoreAloneChecksTheServerKey() throws Exception
    {
        // no trust store: the key store checks the server's chain, over an authenticated suite
        startServer();
        // Passes the trusting store in the key store role, so the server certificate it holds is
        // the only material available for checking the server.
        Greeter greeter = (Greeter) connect("keyStore", s_trustingStore, "trustpw").lookup("example/Greeter");
        assertEquals("Hello, Ann", greeter.greet("Ann"));
    }

    @Test(timeout = 30000)
    public void untrustedServerKeyFailsTheConnection() throws Exception
    {
        startServer();
        try
        {
            // The other store holds no certificate for the server, so the handshake must fail and
            // surface as the NamingException's root cause.
            connect(s_otherStore, "otherpw").lookup("example/Greeter");
            fail("connected to a server whose key the trust store does not hold");
        }
        catch (NamingException e)
        {
            assertTrue(String.valueOf(e.getRootCause()), e.getRootCause() instanceof SSLHandshakeException);
        }
        // A failed handshake must not leave a session on the server.
        assertEquals(0, m_server.getSessionCount());
    }
}
