/*
 * Drives the naming context factory end to end against an in-process StandInServer listening on a
 * port picked at start. Each test starts the server with a protocol minor version and two users,
 * then builds InitialContext instances through connect. Results are checked against what a second
 * context sees, or against the server's session and connection records. The server is kept in a
 * field so that stopServer shuts it down after each test; a test that stops it itself clears the
 * field so the @After does nothing.
 */
package com.dorbevel.server.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.AuthenticationException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Test;

import standin.CommandHandler;
import standin.OrmiCall;
import standin.OrmiConnection;
import standin.StandInServer;

/**
 * Remote JNDI through RMIInitialContextFactory against the stand-in server, started in-process on
 * a free loopback port.
 */
public class RemoteNamingTest
{
    private StandInServer m_server;
    private int m_port;

    /**
     * Registers two accounts so tests can tell sessions apart by principal; start(0) picks a free
     * port and returns it into m_port, which connect reads, so this must run before any connect.
     */
    private void startServer(int protocolMinor) throws Exception
    {
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        m_server.addUser("viewer", "secret");
        m_server.setProtocolMinor(protocolMinor);
        m_port = m_server.start(0);
    }

    @After
    public void stopServer()
    {
        if (m_server != null)
            m_server.stop();
    }

    /**
     * Builds a fresh environment on each call; immediateAuth adds the IMMEDIATE_AUTH key, so bad
     * credentials fail while the context is built rather than at its first lookup, as
     * wrongCredentialsAreRefused checks.
     */
    private Context connect(String user, String password, boolean immediateAuth) throws NamingException
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, "ormi://127.0.0.1:" + m_port + "/app");
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, password);
        if (immediateAuth)
            env.put(RMIInitialContext.IMMEDIATE_AUTH, "true");
        return new InitialContext(env);
    }

    /**
     * Collects the enumeration into a TreeMap keyed by name, so equality checks ignore the order
     * entries arrive in; a repeated name keeps only its last class name.
     */
    private static Map<String, String> list(Context context, String name) throws NamingException
    {
        Map<String, String> result = new TreeMap<String, String>();
        NamingEnumeration entries = context.list(name);
        while (entries.hasMore())
        {
            NameClassPair pair = (NameClassPair) entries.next();
            result.put(pair.getName(), pair.getClassName());
        }
        return result;
    }

    @Test(timeout = 30000)
    public void namingOperationsAreSeenByASecondClient() throws Exception
    {
        startServer(3);
        Context writer = connect("admin", "welcome", false);
        Context reader = connect("viewer", "secret", false);

        // Each write goes through writer and is checked through reader, a separate principal, so
        // the assertions pass only if the binding lives on the server rather than in one client
        // context.
        writer.bind("greeting", "hello");
        assertEquals("hello", reader.lookup("greeting"));
        writer.rebind("greeting", "hi");
        assertEquals("hi", reader.lookup("greeting"));

        // The returned subcontext takes its own bind directly, while the reader reaches the same
        // node by looking up sub.
        Context sub = writer.createSubcontext("sub");
        sub.bind("answer", Integer.valueOf(42));
        Context seen = (Context) reader.lookup("sub");
        assertEquals(Integer.valueOf(42), seen.lookup("answer"));

        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("greeting", "java.lang.String");
        // Listing reports declared class names, so the subcontext must appear as
        // javax.naming.Context rather than as an implementation class.
        expected.put("sub", "javax.naming.Context");
        assertEquals(expected, list(reader, ""));
        NamingEnumeration bindings = reader.listBindings("");
        Map<String, Object> values = new TreeMap<String, Object>();
        while (bindings.hasMore())
        {
            Binding binding = (Binding) bindings.next();
            values.put(binding.getName(), binding.getObject());
        }
        assertEquals("hi", values.get("greeting"));
        assertEquals(Integer.valueOf(42), ((Context) values.get("sub")).lookup("answer"));

        writer.rename("greeting", "salute");
        assertEquals("hi", reader.lookup("salute"));
        try
        {
            reader.lookup("greeting");
            fail("a renamed name is still bound");
        }
        catch (NameNotFoundException expectedException)
        {
        }

        // Destroying sub while answer is still bound must fail; only after the unbind below does
        // destroySubcontext succeed, and the last unbind leaves the root empty again.
        try
        {
            writer.destroySubcontext("sub");
            fail("a context that holds a binding was destroyed");
        }
        catch (ContextNotEmptyException expectedException)
        {
        }
        sub.unbind("answer");
        writer.destroySubcontext("sub");
        writer.unbind("salute");
        assertTrue(list(reader, "").isEmpty());
    }

    @Test(timeout = 30000)
    public void wrongCredentialsAreRefused() throws Exception
    {
        startServer(3);
        // Without immediate authentication, context creation does no check, so the refusal
        // surfaces at the first lookup as a NamingException whose root cause is the
        // AuthenticationException.
        try
        {
            connect("admin", "wrong", false).lookup("anything");
            fail("a lookup with a wrong password succeeded");
        }
        catch (NamingException e)
        {
            assertTrue(String.valueOf(e.getRootCause()), e.getRootCause() instanceof AuthenticationException);
        }
        try
        {
            connect("viewer", "wrong", true);
            fail("a context with a wrong password was created with immediate authentication");
        }
        catch (AuthenticationException expected)
        {
        }
        // Neither refused attempt may leave a session open on the server.
        assertEquals(0, m_server.getSessionCount());
    }

    @Test(timeout = 30000)
    public void sameUrlAndPrincipalShareOneConnection() throws Exception
    {
        startServer(3);
        Context first = connect("admin", "welcome", false);
        first.bind("shared", "value");
        // Same URL and principal reuse one session: the second context sees the first one's
        // binding and the count stays at 1.
        assertEquals("value", connect("admin", "welcome", false).lookup("shared"));
        assertEquals(1, m_server.getSessionCount());
        // neither the wrong password nor its refused connections may reach the first context
        for (int i = 0; i < 10; i++)
        {
            try
            {
                connect("admin", "wrong", false).lookup("shared");
                fail("a lookup with a wrong password succeeded");
            }
            catch (NamingException expected)
            {
            }
        }
        // The first context must still answer after ten refused attempts under its own URL and
        // principal.
        assertEquals("value", first.lookup("shared"));

        // A different principal on the same URL opens a second session, raising the count to 2.
        assertEquals("value", connect("viewer", "secret", false).lookup("shared"));
        assertEquals(2, m_server.getSessionCount());
    }

    @Test(timeout = 30000)
    public void olderProtocolVersionsAreSpoken() throws Exception
    {
        // 1.0: credentials in the clear; 1.2: key exchange; both with one continuous request stream
        for (int minor : new int[] {0, 2})
        {
            // Each pass starts a new server at minor 0, then 2, and checks through
            // getProtocolMinor that the recorded connection ran at that version.
            startServer(minor);
            Context context = connect("admin", "welcome", false);
            context.bind("versioned", "1." + minor);
            assertEquals("1." + minor, context.lookup("versioned"));
            assertEquals(minor, m_server.getConnections().get(0).getProtocolMinor());
            stopServer();
        }
        // stopServer already ran for each server inside the loop; clearing the field keeps the
        // @After from stopping the last one a second time.
        m_server = null;
    }

    @Test(timeout = 30000)
    public void anInterruptedCallSendsADisconnectTheServerReads() throws Exception
    {
        startServer(3);
        // The handler for command 3 reads the request's string and never replies, which the test
        // relies on to keep the lookup below waiting.
        m_server.registerCommand(3, new CommandHandler()
        {
            public void handle(OrmiCall call, ObjectInputStream in) throws IOException
            {
                in.readUTF(); // and never answer
            }
        });
        final Context context = connect("admin", "welcome", false);
        Thread caller = new Thread()
        {
            public void run()
            {
                try
                {
                    context.lookup("unanswered");
                }
                catch (NamingException expected)
                {
                }
            }
        };
        caller.start();
        // Polls until the caller thread is WAITING and the server has recorded a connection, so
        // the interrupt lands while the call is blocked on its reply.
        while (caller.getState() != Thread.State.WAITING || m_server.getConnections().isEmpty())
            Thread.sleep(10);
        OrmiConnection connection = m_server.getConnections().get(0);
        caller.interrupt();
        caller.join();
        // Waits up to 500 × 10 ms, about five seconds, for the server to record the disconnect
        // message sent on interruption; the assertion needs it to begin with Interrupted.
        for (int i = 0; i < 500 && connection.getClientDisconnectMessage() == null; i++)
            Thread.sleep(10);
        String message = connection.getClientDisconnectMessage();
        assertTrue(String.valueOf(message), message != null && message.startsWith("Interrupted"));
    }
}
