package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.NamingException;

import com.dorbevel.server.rmi.CallbackReference;
import com.dorbevel.server.rmi.NamedObjectInfo;
import com.dorbevel.server.rmi.ObjectInfo;
import com.dorbevel.server.rmi.RMIInterfaceType;

/**
 * Stands for the application server's export of remote objects over ORMI and for the deployed
 * application whose objects it serves. It loads the application's classes (through the class path
 * it is given, else its own), makes and binds the objects it is told to (plain remote objects, and
 * beans through BeanContainer), and hands each remote object to a client by reference: in
 * every reply the object goes out as an ObjectInfo of the right kind (NamedObjectInfo for an
 * object bound by name, the bean kinds for homes and beans, a plain ObjectInfo otherwise) under a
 * new id and a random checksum, kept in the connection's exported objects until the client
 * releases it (command 8). The remote type goes out with its interface names the first time on a
 * connection (type -1) and as its index, counted from 0 in the order sent, afterwards. A
 * CallbackReference the client sends back (a reference it got from this connection) becomes the
 * object again.
 */
public class RemoteObjects
{
    /** The example application, deployed when the settings name no objects of their own. */
    static final String DEFAULT_OBJECTS = "example/Greeter=example.GreeterBean";
    static final String DEFAULT_STATELESS = "example/HelloHome=example.HelloHome:example.HelloBean";
    static final String DEFAULT_STATEFUL = "example/CounterHome=example.CounterHome:example.CounterBean";
    static final String DEFAULT_ENTITY = "example/AccountHome=example.AccountHome:example.AccountBean";

    private final StandInServer m_server;
    private final BeanContainer m_beans = new BeanContainer();
    private final AtomicLong m_nextId = new AtomicLong(1);
    private final Random m_random = new Random();
    private final Map<Object, String> m_names = Collections.synchronizedMap(new IdentityHashMap<Object, String>());
    private final List<String> m_deployed = Collections.synchronizedList(new ArrayList<String>());
    private volatile ClassLoader m_applicationLoader = RemoteObjects.class.getClassLoader();

    /** The remote interfaces of each class of exported object, as the client's ObjectInfo names them. */
    private final ClassValue<RMIInterfaceType> m_types = new ClassValue<RMIInterfaceType>()
    {
        protected RMIInterfaceType computeValue(Class<?> type)
        {
            RMIInterfaceType interfaceType = new RMIInterfaceType(type);
            interfaceType.initInterfaceTypes();
            return interfaceType;
        }
    };

    /** An object handed out on a connection: the object and the checksum sent with its id. */
    static final class Export
    {
        final Object object;
        final long checksum;

        Export(Object object, long checksum)
        {
            this.object = object;
            this.checksum = checksum;
        }
    }

    RemoteObjects(StandInServer server)
    {
        m_server = server;
    }

    /** The loader of the application's classes (by default the stand-in's own). */
    public ClassLoader getApplicationClassLoader()
    {
        return m_applicationLoader;
    }

    public void setApplicationClassLoader(ClassLoader loader)
    {
        m_applicationLoader = loader;
    }

    /**
     * Deploys what the settings name: standin.classpath (the application's class path, entries
     * separated as the platform separates paths), standin.objects (name=class of a remote object
     * made with its no-argument constructor), standin.stateless, standin.stateful and standin.entity
     * (name=home-interface:bean-class), each a comma-separated list; the example application when
     * none of the four lists is given.
     */
    public void deployFromSettings(Properties settings) throws Exception
    {
        String classPath = settings.getProperty("standin.classpath");
        if (classPath != null)
        {
            List<URL> urls = new ArrayList<URL>();
            for (StringTokenizer st = new StringTokenizer(classPath, File.pathSeparator); st.hasMoreTokens(); )
                urls.add(new File(st.nextToken()).toURI().toURL());
            setApplicationClassLoader(new URLClassLoader(urls.toArray(new URL[0]), RemoteObjects.class.getClassLoader()));
        }
        boolean given = settings.getProperty("standin.objects") != null || settings.getProperty("standin.stateless") != null
            || settings.getProperty("standin.stateful") != null || settings.getProperty("standin.entity") != null;
        for (String[] entry : entries(settings.getProperty("standin.objects", given ? "" : DEFAULT_OBJECTS)))
            bindObject(entry[0], entry[1]);
        String[] defaults = {DEFAULT_STATELESS, DEFAULT_STATEFUL, DEFAULT_ENTITY};
        for (BeanContainer.Kind kind : BeanContainer.Kind.values())
        {
            String list = settings.getProperty("standin." + kind, given ? "" : defaults[kind.ordinal()]);
            for (String[] entry : entries(list))
            {
                int colon = entry[1].indexOf(':');
                if (colon < 0)
                    throw new IllegalArgumentException("not name=home-interface:bean-class: " + entry[0] + "=" + entry[1]);
                bindBean(entry[0], entry[1].substring(0, colon), entry[1].substring(colon + 1), kind);
            }
        }
    }

    /** Makes an object of the application class named, with its no-argument constructor, and binds it. */
    public Remote bindObject(String name, String className) throws Exception
    {
        Remote object = (Remote) loadClass(className).getDeclaredConstructor().newInstance();
        bind(name, object);
        m_deployed.add(name + " (" + className + ")");
        return object;
    }

    /** Binds a remote object by name; clients get it as a NamedObjectInfo of that name. */
    public void bind(String name, Remote object) throws NamingException
    {
        m_server.getNamingTree().rebind(name, object);
        m_names.put(object, name);
    }

    /**
     * Makes the home of a bean of the kind given (homeInterface's create methods make an instance of
     * beanClass) and binds it by name.
     */
    public Remote bindBean(String name, String homeInterface, String beanClass, BeanContainer.Kind kind) throws Exception
    {
        Remote home = m_beans.createHome(name, loadClass(homeInterface), loadClass(beanClass), kind);
        m_server.getNamingTree().rebind(name, home);
        m_deployed.add(name + " (" + kind + " " + beanClass + ")");
        return home;
    }

    public Class<?> loadClass(String name) throws ClassNotFoundException
    {
        return Class.forName(name, false, m_applicationLoader);
    }

    /**
     * The bytes of an application class (command 40) and the time they were last modified, or null
     * when the application has no such class.
     */
    Object[] getClassData(String className) throws IOException
    {
        URL url = m_applicationLoader.getResource(className.replace('.', '/') + ".class");
        if (url == null)
            return null;
        URLConnection connection = url.openConnection();
        InputStream in = connection.getInputStream();
        try
        {
            return new Object[] {Long.valueOf(connection.getLastModified()), in.readAllBytes()};
        }
        finally
        {
            in.close();
        }
    }

    /** The object exported on the connection under id, if the checksum is the one sent with it. */
    Object getExportedObject(OrmiConnection connection, long id, long checksum) throws NoSuchObjectException
    {
        Object export = connection.getExportedObjects().get(id);
        if (!(export instanceof Export) || ((Export) export).checksum != checksum)
            throw new NoSuchObjectException("No remote object " + id + " on this connection (released or never sent)");
        return ((Export) export).object;
    }

    /** The stream that the replies of a connection go out on, sending remote objects by reference. */
    ObjectOutputStream createReplyStream(OrmiConnection connection, OutputStream out) throws IOException
    {
        return new ReplyOutputStream(connection, out);
    }

    /** What an object read from a request stands for: the object a CallbackReference names. */
    Object resolve(OrmiConnection connection, Object object) throws IOException
    {
        if (!(object instanceof CallbackReference))
            return object;
        long id = ((CallbackReference) object).id;
        Object export = connection.getExportedObjects().get(id);
        if (!(export instanceof Export))
            throw new NoSuchObjectException("No remote object " + id + " on this connection (released or never sent)");
        return ((Export) export).object;
    }

    public String toString()
    {
        return "remote objects " + m_deployed;
    }

    private ObjectInfo createObjectInfo(Object object)
    {
        if (Proxy.isProxyClass(object.getClass()) && Proxy.getInvocationHandler(object) instanceof BeanContainer.BeanHandler)
            return ((BeanContainer.BeanHandler) Proxy.getInvocationHandler(object)).createObjectInfo();
        String name = m_names.get(object);
        return name == null ? new ObjectInfo() : new NamedObjectInfo(name);
    }

    private static List<String[]> entries(String list)
    {
        List<String[]> entries = new ArrayList<String[]>();
        for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens(); )
        {
            String entry = st.nextToken().trim();
            int equals = entry.indexOf('=');
            if (equals <= 0)
                throw new IllegalArgumentException("not name=class: " + entry);
            entries.add(new String[] {entry.substring(0, equals).trim(), entry.substring(equals + 1).trim()});
        }
        return entries;
    }

    /**
     * The reply stream of one connection: replaces each remote object with its ObjectInfo and
     * numbers the remote types it sends.
     */
    private class ReplyOutputStream extends ObjectOutputStream
    {
        private final OrmiConnection m_connection;
        private final Map<List<String>, Integer> m_typeIndexes = new HashMap<List<String>, Integer>();

        ReplyOutputStream(OrmiConnection connection, OutputStream out) throws IOException
        {
            super(out);
            m_connection = connection;
            enableReplaceObject(true);
        }

        protected Object replaceObject(Object object) throws IOException
        {
            if (!(object instanceof Remote))
                return object;
            RMIInterfaceType type = m_types.get(object.getClass());
            Class[] interfaces = type.getInterfaces();
            if (interfaces.length == 0)
                return object;
            List<String> names = new ArrayList<String>(interfaces.length);
            for (Class c : interfaces)
                names.add(c.getName());
            Integer index = m_typeIndexes.get(names);
            if (index == null)
                m_typeIndexes.put(names, m_typeIndexes.size());

            long id = m_nextId.getAndIncrement();
            long checksum = m_random.nextLong();
            m_connection.getExportedObjects().put(id, new Export(object, checksum));
            ObjectInfo info = createObjectInfo(object);
            info.initObjectInfo(id, checksum, index == null ? -1 : index.intValue(), type);
            return info;
        }
    }
}
