/*
 * Starts one or more StandInServers on free ports, each with the name "where" bound to a different
 * string, then resolves "where" through discovery URLs, so the returned string shows which server
 * answered. Servers and the optional ProcessManager are kept in fields and stopped after each
 * test. The last test calls RMILocation directly, with a DnsClient that resolves names from a
 * fixed table.
 */
package com.dorbevel.server.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Test;

import standin.OpmnRegistration;
import standin.PeerLookup;
import standin.ProcessManager;
import standin.StandInServer;

/**
 * Finding servers: lookup: URLs ask a peer for the servers (peer lookup), opmn: URLs ask the
 * process manager, and a host name with several addresses stands for each of them; against
 * stand-in servers and the stand-in process manager, in-process on free loopback ports.
 */
public class ServerDiscoveryTest
{
    /**
     * Holds every server made by startServer, so stopAll can stop each one even when an assertion
     * fails first.
     */
    private final List<StandInServer> m_servers = new ArrayList<StandInServer>();
    private ProcessManager m_processManager;

    @After
    public void stopAll()
    {
        for (StandInServer server : m_servers)
            server.stop();
        if (m_processManager != null)
            m_processManager.stop();
    }

    /** A started server holding name=value, with the services given. */
    private StandInServer startServer(String value, StandInServer.Service... services) throws Exception
    {
        StandInServer server = new StandInServer();
        server.addUser("admin", "welcome");
        for (StandInServer.Service service : services)
            server.addService(service);
        // The server is registered before it starts, so it is still stopped if start or the bind
        // below throws.
        m_servers.add(server);
        server.start(0);
        // A plain ormi URL to the server's own port binds its marker value.
        context("ormi://127.0.0.1:" + server.getPort() + "/app").bind("where", value);
        return server;
    }

    private static Context context(String url) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, url);
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "welcome");
        return new InitialContext(env);
    }

    @Test(timeout = 30000)
    public void lookupUrlReachesTheServerThePeerLists() throws Exception
    {
        StandInServer listed = startServer("listed");
        PeerLookup peerLookup = new PeerLookup();
        // The peer lookup service is told of the listed server's address, port and application,
        // and the peer server is then started with that service.
        peerLookup.tellOf("127.0.0.1", listed.getPort(), "app");
        StandInServer peer = startServer("peer", peerLookup);

        // The lookup: prefix makes the context ask the peer which servers exist, so the name
        // resolves on the listed server and yields "listed", not "peer".
        assertEquals("listed", context("lookup:ormi://127.0.0.1:" + peer.getPort() + "/app").lookup("where"));
    }

    @Test(timeout = 30000)
    public void opmnUrlReachesTheServerOfTheInstance() throws Exception
    {
        m_processManager = new ProcessManager();
        // start(0, null) returns the manager's port.
        int managerPort = m_processManager.start(0, null);
        startServer("home", new OpmnRegistration("127.0.0.1", managerPort, "home"));
        // Both servers register with the same manager; the second names instance "other" and
        // application "app".
        startServer("other", new OpmnRegistration("127.0.0.1", managerPort, "other", "app"));

        // The opmn URL names the manager's port and the instance "other", so the lookup lands on
        // that instance's server.
        assertEquals("other", context("opmn:ormi://127.0.0.1:" + managerPort + ":other/app").lookup("where"));
    }

    @Test(timeout = 30000)
    public void opmnInstanceUnknownOrDownFindsNoServers() throws Exception
    {
        m_processManager = new ProcessManager();
        int managerPort = m_processManager.start(0, null);
        // "home" registers and is then stopped at once, so the manager has heard of that instance
        // but no server of it is running.
        startServer("home", new OpmnRegistration("127.0.0.1", managerPort, "home")).stop();

        // An unknown instance and a known but stopped one fail the same way: when the context is
        // created, with a CommunicationException naming OpmnLookupStrategy.
        for (String instance : new String[] {"unknown", "home"})
        {
            try
            {
                context("opmn:ormi://127.0.0.1:" + managerPort + ":" + instance + "/app");
                fail("a context was made for " + instance);
            }
            catch (CommunicationException expected)
            {
                assertTrue(expected.getMessage(), expected.getMessage().contains("No servers found using OpmnLookupStrategy"));
            }
        }
    }

    @Test
    public void hostWithSeveralAddressesStandsForEachAddress() throws Exception
    {
        final InetAddress[] addresses = {InetAddress.getByName("127.0.0.1"), InetAddress.getByName("127.0.0.2")};
        RMILocation.DnsClient twoAddresses = new RMILocation.DnsClient()
        {
            public InetAddress getByName(String host)
            {
                return addresses[0];
            }

            public InetAddress[] getAllByName(String host)
            {
                return host.equals("cluster") ? addresses : new InetAddress[] {addresses[0]};
            }
        };
        // A host with two addresses turns the plain ormi URL into a lookup URL, whose strategy
        // lists each address with the URL's port 23800.
        RMILocation cluster = RMILocation.createRMILocation(twoAddresses, "ormi://cluster:23800/app");
        assertTrue(cluster.isLookupURL());
        assertEquals("[127.0.0.1:23800, 127.0.0.2:23800]",
                     Arrays.toString(cluster.createLookupStrategy().getAvailableServers(null, "app")));
        // A host with a single address does not make a lookup URL.
        assertFalse(RMILocation.createRMILocation(twoAddresses, "ormi://single:23800/app").isLookupURL());
    }
}
