/*
 * Starts a StandInServer on free ports with a JMS service holding queue jms/demoQueue, the
 * deployed remote objects and a web-services endpoint. It runs the application-client start either
 * through main or by creating an InitialContext. The tests change system properties, the context
 * class loader and System.out; each of these is saved first and restored afterwards, and
 * ApplicationClientInitialContextFactory.reset() runs after each test. The first test compares the
 * whole printed output, and the second checks errors with and without the client's descriptors.
 */
package oracle.j2ee.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;
import standin.WebServices;
import standin.jms.JMSService;

/**
 * The application-client start (ApplicationClientInitialContextFactory's main) on the example
 * client in src/main/example-client, against the stand-in server started in-process on free
 * loopback ports.
 */
public class ApplicationClientStartTest
{
    /**
     * Holds the rewritten META-INF; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private StandInServer m_server;
    /**
     * Port 0 lets the web services pick a free port, which getPort later supplies for the WSDL
     * rewrite.
     */
    private WebServices m_webServices = new WebServices(0);
    private String m_providerURL;
    private Properties m_systemProperties;
    private ClassLoader m_contextClassLoader;

    @Before
    public void startServer() throws Exception
    {
        // The clone is a separate table, so later setProperty calls leave it unchanged until
        // stopServer puts it back.
        m_systemProperties = (Properties) System.getProperties().clone();
        m_contextClassLoader = Thread.currentThread().getContextClassLoader();
        m_server = new StandInServer();
        m_server.addUser("admin", "welcome");
        m_server.addService(new JMSService(0, Arrays.asList("jms/demoQueue"), Collections.<String>emptyList()));
        m_server.getRemoteObjects().deployFromSettings(new Properties());
        m_server.addService(m_webServices);
        // start(0) returns the chosen port; default is the application named in the URL.
        m_providerURL = "ormi://127.0.0.1:" + m_server.start(0) + "/default";
    }

    @After
    public void stopServer()
    {
        // Cleanup runs after a failed test too. reset is called while the test's class loader and
        // properties are still in place, and the server is stopped last.
        ApplicationClientInitialContextFactory.reset();
        Thread.currentThread().setContextClassLoader(m_contextClassLoader);
        System.setProperties(m_systemProperties);
        m_server.stop();
    }

    /**
     * Puts the example client on a class loader of its own, the one the factory searches first, as
     * its archive would hold it: its META-INF (the WSDL's address moved to the web services' port)
     * and its classes (example.appclient), whose annotations name files of that META-INF.
     */
    private void useExampleClientDescriptors() throws Exception
    {
        // The copied WSDL sits in the temporary folder, the first entry on the loader's path, so
        // it is found ahead of the original under src/main/example-client.
        File wsdl = new File(m_folder.newFolder("META-INF"), "Greeter.wsdl");
        // The WSDL's port 9129 is replaced with the port the web services actually bound, so the
        // injected web service reaches this server.
        Files.writeString(wsdl.toPath(), Files.readString(new File("src/main/example-client/META-INF/Greeter.wsdl").toPath())
            .replace(":9129/", ":" + m_webServices.getPort() + "/"));
        // Search order: the temporary folder, then the example client's directory, then
        // target/classes.
        URL[] path = {m_folder.getRoot().toURI().toURL(), new File("src/main/example-client").toURI().toURL(),
            new File("target/classes").toURI().toURL()};
        Thread.currentThread().setContextClassLoader(new URLClassLoader(path, m_contextClassLoader)
        {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
                // Only example.appclient.* breaks parent-first delegation. Those classes are
                // defined from this loader's own path, under the per-name lock, and
                // findLoadedClass keeps a class from being defined twice. That makes this loader
                // their defining loader, the one that sees the rewritten META-INF; every other
                // name goes to the parent first.
                synchronized (getClassLoadingLock(name))
                {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null && name.startsWith("example.appclient."))
                        loaded = findClass(name);
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        });
    }

    @Test(timeout = 60000)
    public void exampleClientRunsWithItsEnvironmentLookedUpAndInjected() throws Throwable
    {
        useExampleClientDescriptors();
        // main takes only the client class and its arguments, so the provider URL and the
        // example's credentials are passed in as system properties.
        System.setProperty(Context.PROVIDER_URL, m_providerURL);
        System.setProperty("example.user", "admin");
        System.setProperty("example.password", "welcome");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The capture stream flushes on each println, and System.out is restored in finally even
        // if main throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            // The first argument names the client class. The remaining words are the client's
            // arguments, which come back through jms/demoQueue as "hello there".
            ApplicationClientInitialContextFactory.main(new String[] {"example.appclient.GreeterClient", "hello", "there"});
        }
        finally
        {
            System.setOut(stdout);
        }

        // Line separators are turned into \n, so the expected text holds on any platform.
        assertEquals("greeting: Good day\n"
                + "farewell: Goodbye\n"
                + "maxGreetings (injected): 3\n"
                + "mail session (injected): smtp host localhost, from greeter@localhost, user greeter\n"
                + "home page (injected through its setter): http://localhost/greeter/\n"
                + "hello bean (injected): Hello from a stateless bean, application client\n"
                + "web service (injected): Hello, application client\n"
                + "greeter (resource-ref): Hello, application client\n"
                + "counter bean (ejb-ref): 42\n"
                + "through jms/demoQueue: hello there\n",
                out.toString().replace(System.lineSeparator(), "\n"));
    }

    @Test(timeout = 60000)
    public void unknownNameAndMissingDescriptorAreReported() throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, ApplicationClientInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, m_providerURL);
        env.put(Context.SECURITY_PRINCIPAL, "admin");
        env.put(Context.SECURITY_CREDENTIALS, "welcome");
        try
        {
            // The context class loader does not yet hold the descriptors, so creating the context
            // fails with a message that begins by naming META-INF/application-client.xml.
            new InitialContext(env);
            fail("started without META-INF/application-client.xml");
        }
        catch (NamingException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("META-INF/application-client.xml not found"));
        }

        useExampleClientDescriptors();
        System.setProperty("example.user", "admin");
        System.setProperty("example.password", "welcome");
        // With the same environment and the descriptors now in place, java:comp/env/farewell
        // resolves to "Goodbye", the same value main printed.
        Context context = new InitialContext(env);
        assertEquals("Goodbye", context.lookup("java:comp/env/farewell"));
        try
        {
            // A name that is not in the descriptor throws NameNotFoundException.
            context.lookup("java:comp/env/nosuch");
            fail("a name not in the descriptor was found");
        }
        catch (NameNotFoundException expected)
        {
        }
    }
}
