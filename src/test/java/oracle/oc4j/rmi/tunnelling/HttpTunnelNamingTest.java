package oracle.oc4j.rmi.tunnelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Test;

import example.Greeter;
import standin.HttpTunnel;
import standin.StandInServer;

/**
 * Remote JNDI and remote calls over the HTTP tunnel (TunnelledRmiTransport, RmiHttpClient) against the stand-in
 * server's tunnel endpoint, which challenges for credentials before the first message.
 */
public class HttpTunnelNamingTest
{
    private StandInServer m_server;
    private HttpTunnel m_tunnel;

    private void startServer(String scheme) throws Exception
    {
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        m_tunnel = new HttpTunnel(0, scheme);
        m_server.addService(m_tunnel);
        m_server.getRemoteObjects().deployFromSettings(new Properties());
        m_server.start(0);
        // The value is bound on the server side, so only a lookup over the tunnel can bring it to
        // the client.
        m_server.getNamingTree().rebind("greeting", "hello over http");
    }

    @After
    public void stopServer()
    {
        // m_server is null when a test failed before startServer assigned it.
        if (m_server != null)
            m_server.stop();
    }

    private Context connect(String url, String password) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    @Test(timeout = 30000)
    public void remoteCallAnswersTheBasicChallenge() throws Exception
    {
        startServer(HttpTunnel.BASIC);
        Context context = connect("ormi:http://127.0.0.1:" + m_tunnel.getPort() + "/app", "welcome");
        assertEquals("Hello, Ann", ((Greeter) context.lookup("example/Greeter")).greet("Ann"));
        context.bind("reply", "bound through the tunnel");
        // Reading through getNamingTree shows that the client's bind reached the server's tree.
        assertEquals("bound through the tunnel", m_server.getNamingTree().lookup("reply"));
    }

    @Test(timeout = 30000)
    public void oldStyleUrlAnswersTheKeyExchangeChallenge() throws Exception
    {
        startServer(HttpTunnel.KEY_EXCHANGE);
        Context context = connect("http:ormi://127.0.0.1:" + m_tunnel.getPort() + "/app", "welcome");
        assertEquals("hello over http", context.lookup("greeting"));
    }

    @Test(timeout = 30000)
    public void wrongPasswordIsNotAuthorized() throws Exception
    {
        startServer(HttpTunnel.KEY_EXCHANGE);
        // Creating the context with the wrong password still succeeds; the refusal shows at the
        // first lookup.
        Context context = connect("ormi:http://127.0.0.1:" + m_tunnel.getPort() + "/app", "wrong");
        try
        {
            context.lookup("greeting");
            fail("looked up with a wrong password");
        }
        catch (NamingException e)
        {
            // The root cause must be an AuthenticationException, and the assertion message prints
            // whatever the cause was.
            assertTrue(String.valueOf(e.getRootCause()), e.getRootCause() instanceof AuthenticationException);
        }
    }
}
