/*
 * Before each test, starts an in-process StandInServer, deploys the example application and opens
 * an InitialContext on it over ormi as the user added for the run. After each test the context is
 * closed and the server stopped. Tests create stateless, stateful and entity beans through their
 * homes. They check state across calls, independent sessions, removal, and that bean references
 * keep working after every server connection is closed.
 */
package com.dorbevel.server.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.NoSuchObjectException;
import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.ObjectNotFoundException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Account;
import example.AccountHome;
import example.Counter;
import example.CounterHome;
import example.Hello;
import example.HelloHome;
import standin.OrmiConnection;
import standin.StandInServer;

/**
 * Session and entity beans through their homes and the bean invocation handlers, against the
 * stand-in server (in-process, on a free loopback port) serving the example application.
 */
public class SessionBeanTest
{
    private StandInServer m_server;
    private Context m_context;

    @Before
    public void start() throws Exception
    {
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        // The user added here is the principal and credential given in the environment below.
        m_server.getRemoteObjects().deployFromSettings(new Properties());
        // Starting on port 0 takes a free port, and start returns the one actually bound, which
        // the provider URL then uses.
        int port = m_server.start(0);
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.dorbevel.server.rmi.RMIInitialContextFactory");
        env.put(Context.PROVIDER_URL, "ormi://127.0.0.1:" + port + "/app");
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "welcome");
        m_context = new InitialContext(env);
    }

    @After
    public void stop() throws Exception
    {
        m_context.close();
        m_server.stop();
    }

    @Test(timeout = 30000)
    public void createsAndCallsSessionBeans() throws Exception
    {
        Hello hello = ((HelloHome) m_context.lookup("example/HelloHome")).create();
        assertEquals("Hello from a stateless bean, Ann", hello.sayHello("Ann"));

        CounterHome home = (CounterHome) m_context.lookup("example/CounterHome");
        // A new counter starts at 0, so two increments give 2. create(10) starts the second
        // counter at 10, so one increment gives 11, and first still reads 2, showing the two
        // sessions keep separate state.
        Counter first = home.create();
        first.increment();
        assertEquals(2, first.increment());
        Counter second = home.create(10);
        assertEquals(11, second.increment());
        assertEquals(2, first.getCount());
        first.remove();
        try
        {
            first.getCount();
            fail("a removed session answered");
        }
        catch (NoSuchObjectException expected)
        {
        }
    }

    @Test(timeout = 60000)
    public void beansAreFoundAgainAfterTheConnectionDrops() throws Exception
    {
        Hello hello = ((HelloHome) m_context.lookup("example/HelloHome")).create();
        Counter counter = ((CounterHome) m_context.lookup("example/CounterHome")).create(7);
        assertEquals(8, counter.increment());
        // Every server-side connection is closed under the client; after the half-second pause,
        // the next calls must still reach the same beans.
        for (OrmiConnection connection : m_server.getConnections())
            connection.close();
        Thread.sleep(500);

        assertEquals("Hello from a stateless bean, Bob", hello.sayHello("Bob"));
        assertEquals(9, counter.increment()); // the same session, found by its id and checksum
    }

    @Test(timeout = 60000)
    public void entitiesAreFoundByTheirKeysAlsoAfterTheConnectionDrops() throws Exception
    {
        AccountHome home = (AccountHome) m_context.lookup("example/AccountHome");
        Account ann = home.create("ann", 10);
        Account bob = home.create("bob", 0);
        assertEquals(15, ann.deposit(5));
        assertEquals(3, bob.deposit(3));
        assertEquals(15, home.findByPrimaryKey("ann").getBalance());
        for (OrmiConnection connection : m_server.getConnections())
            connection.close();
        Thread.sleep(500);

        // ann held 15 before the drop, so a deposit of 5 gives 20 only if the reference still
        // reaches the same entity.
        assertEquals(20, ann.deposit(5)); // the same entity, found by its key
        ann.remove();
        try
        {
            ann.getBalance();
            fail("a removed entity answered");
        }
        catch (NoSuchObjectException expected)
        {
        }
        try
        {
            // carl was never created, so the finder throws ObjectNotFoundException rather than
            // returning a reference.
            home.findByPrimaryKey("carl");
            fail("an entity never created was found");
        }
        catch (ObjectNotFoundException expected)
        {
        }
    }
}
