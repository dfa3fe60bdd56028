package com.dorbevel.server.rmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import example.Counter;
import example.CounterHome;
import example.Greeter;
import example.Greeting;
import example.GreetingRefusedException;
import standin.OrmiConnection;
import standin.StandInServer;

/**
 * Calls on remote objects through the generated proxies and RemoteInvocationHandler, against the
 * stand-in server (in-process, on a free loopback port) serving the example application.
 */
public class RemoteCallTest
{
    private StandInServer m_server;
    private Context m_context;

    @Before
    public void start() throws Exception
    {
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        m_server.getRemoteObjects().deployFromSettings(new Properties());
        // start(0) binds a free port and returns it, and the provider URL is built from that
        // number.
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
    public void callsRemoteObject() throws Exception
    {
        Greeter greeter = (Greeter) m_context.lookup("example/Greeter");
        assertEquals("Hello, Ann", greeter.greet("Ann"));
        // A null String argument reaches the server as null, which its formatting turns into
        // "Hello, null".
        assertEquals("Hello, null", greeter.greet(null));
        // -400000 + 199999 = -200001, so the sign of an int survives the round trip.
        assertEquals(-200001, greeter.add(-400000, 199999));
        assertEquals("true -7 \u00e9 300 1099511627776 1.5 -2.25",
            greeter.describe(true, (byte) -7, '\u00e9', (short) 300, 1L << 40, 1.5f, -2.25));
        assertEquals(2.5, greeter.average(new double[] {1, 2, 4.5}), 0);
        assertArrayEquals(new String[] {"apple", "fig", "pear"}, greeter.sort(new String[] {"pear", "apple", "fig"}));
        // Greeting comes back by value. The equals check on new Date(1000) shows the millisecond
        // value survived.
        Greeting greeting = greeter.compose("Bob", new Date(1000));
        assertEquals("Hello, Bob", greeting.getText());
        assertEquals(new Date(1000), greeting.getWhen());
        try
        {
            // A declared checked exception reaches the client as its own type, with its message
            // intact.
            greeter.refuse("Carl");
            fail("no application exception");
        }
        catch (GreetingRefusedException e)
        {
            assertEquals("No greeting for Carl", e.getMessage());
        }
        try
        {
            // An undeclared runtime error on the server arrives as a RemoteException whose cause
            // is the ArithmeticException.
            greeter.divide(1, 0);
            fail("no exception for a runtime error on the server");
        }
        catch (RemoteException e)
        {
            assertTrue(e.getCause() instanceof ArithmeticException);
        }
    }

    @Test(timeout = 30000)
    public void passedRemoteObjectIsCalledBack() throws Exception
    {
        Greeter greeter = (Greeter) m_context.lookup("example/Greeter");
        // counter is a remote object created through its home. greetCounted calls back into it on
        // the server, so the client afterwards sees a count of 1.
        Counter counter = ((CounterHome) m_context.lookup("example/CounterHome")).create();
        assertEquals("Hello, Ann, visitor 1", greeter.greetCounted(counter, "Ann"));
        assertEquals(1, counter.getCount());
    }

    @Test(timeout = 30000)
    public void classMissingOnClientComesFromServer() throws Exception
    {
        // The client's loader does not see the example classes: they come from the server (command 40).
        final ClassLoader application = getClass().getClassLoader();
        // A null parent leaves only the bootstrap loader above this one. Every name is delegated
        // to the application loader, except names in the package example., which fail so that the
        // client has to fetch them.
        ClassLoader withoutExample = new ClassLoader(null)
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                if (name.startsWith("example."))
                    throw new ClassNotFoundException(name);
                return application.loadClass(name);
            }
        };
        // The context class loader is swapped here and restored in finally, so later tests run
        // with the original loader.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(withoutExample);
        try
        {
            Object greeter = m_context.lookup("example/Greeter");
            // The proxy's first interface is the remote interface. It is defined by
            // RMIClassLoader, so it is a different Class from the example.Greeter compiled into
            // this class, and a cast would fail; the call therefore goes through reflection.
            Class<?> remoteInterface = greeter.getClass().getInterfaces()[0];
            assertEquals("example.Greeter", remoteInterface.getName());
            assertTrue(remoteInterface.getClassLoader() instanceof RMIClassLoader);
            Method compose = remoteInterface.getMethod("compose", String.class, Date.class);
            // The Greeting result's class also has to come from the server before the value can be
            // deserialized.
            Object greeting = compose.invoke(greeter, "Dora", new Date(0));
            // Date.toString depends on the default time zone, so the expected text is built with
            // the same call.
            assertEquals("Hello, Dora (" + new Date(0) + ")", greeting.toString());
            assertTrue(greeting.getClass().getClassLoader() instanceof RMIClassLoader);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    @Test(timeout = 60000)
    public void unreachableProxiesAreReleased() throws Exception
    {
        // kept stays strongly reachable for the whole test, so its id must survive the release.
        Greeter kept = (Greeter) m_context.lookup("example/Greeter");
        // Thirty more proxies are made, each unreachable after its one call. add(i, 1) = i + 1
        // checks that each one works first.
        for (int i = 0; i < 30; i++)
            assertEquals(i + 1, ((Greeter) m_context.lookup("example/Greeter")).add(i, 1));
        // The context's single connection to the server is expected at index 0.
        OrmiConnection connection = m_server.getConnections().get(0);
        // 31 = kept plus the 30 lookups, each of which exports its own object id on this
        // connection.
        assertEquals(31, connection.getExportedObjects().size());
        // Released ids are sent in batches of 11 once their proxies are finalized.
        for (int i = 0; i < 50 && connection.getExportedObjects().size() > 9; i++)
        {
            // The loop runs up to 50 rounds of gc, finalization and 100 ms of sleep, and stops
            // early once 9 or fewer ids remain.
            System.gc();
            System.runFinalization();
            Thread.sleep(100);
        }
        // 30 released ids in batches of 11 give two full batches of 22 ids sent, leaving 31 - 22 =
        // 9 exported.
        assertTrue(connection.getExportedObjects().size() <= 9);
        // kept's id was not released, so calls through it still work.
        assertEquals("Hello, Eve", kept.greet("Eve"));
    }
}
