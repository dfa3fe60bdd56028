/*
 * Builds the JNDI context an application client uses. getInitialContext first returns any context
 * registered for the calling thread's group or one of its ancestor groups. Otherwise it reads
 * application-client.xml, and possibly orion-application-client.xml, into an
 * ApplicationClientArchive. It then fills security and provider URL entries from system properties
 * and connects over IIOP for corbaname provider URLs, or over RMI otherwise. The remote context is
 * wrapped together with a J2EE context built from that archive. The two static maps, thread-group
 * contexts and cached descriptor bytes, are shared by every instance and emptied by reset; main
 * runs a client class on top of all this.
 */
package oracle.j2ee.naming;

import com.dorbevel.io.IOUtils;
import com.dorbevel.server.ApplicationClientContext;
import com.dorbevel.server.auth.OC4JLoginModule;
import com.dorbevel.server.deployment.ApplicationClientArchive;
import com.dorbevel.server.deployment.InjectableReference;
import com.dorbevel.server.deployment.J2EEContextAnnotationParser;
import com.dorbevel.server.rmi.RMIContext;
import com.oracle.naming.J2EEContext;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import oracle.j2ee.iiop.IIOPInitialContextFactory;
import oracle.j2ee.rmi.RMIInitialContextFactory;
import oracle.oc4j.deployment.ApplicationClientResourceFinder;

import org.xml.sax.SAXException;

public class ApplicationClientInitialContextFactory
   implements InitialContextFactory
{
   /**
    * Classpath location of the standard descriptor, used only when the environment does not carry
    * the descriptor text itself.
    */
   private static final String STANDARD_DESCRIPTOR_PATH
      = "META-INF/application-client.xml";

   /**
    * Optional descriptor, looked up only when the environment has no "application-client.xml"
    * entry; it is parsed after the standard one.
    */
   private static final String PROPRIETARY_DESCRIPTOR_PATH
      = "META-INF/orion-application-client.xml";

   /**
    * Appended in parentheses to the NamingException raised when the standard descriptor cannot be
    * found.
    */
   private static final String STANDARD_DESCRIPTOR_MISSING_ERROR
      = "see J2EE spec, application-client chapter for requirements and format of the file";

   /**
    * Receives the new, still unparsed archive in getArchive; null means no callback.
    */
   private J2EEContextCreationListener m_j2eeContextCreationListener = null;

   /**
    * Supplies descriptor bytes; a null strategy makes every classpath lookup return null, so the
    * required descriptor lookup then throws.
    */
   private ClassPathFinderStrategy m_finderStrategy;

   /**
    * Thread group to Context, created lazily by setContext and searched by getInitialContext from
    * the caller's group up to the root.
    */
   private static Map m_contextGroups;

   /**
    * Keyed by resource URL and holding what DefaultClassPathFinder read; entries stay until reset.
    */
   private static HashMap m_descriptorCache = new HashMap();

   /**
    * Empties both shared maps but keeps the map objects, so later setContext calls reuse the
    * emptied group map.
    */
   public static void reset()
   {
      if (m_contextGroups != null)
      {
         m_contextGroups.clear();
      }

      if (m_descriptorCache != null)
      {
         m_descriptorCache.clear();
      }
   }

   public ApplicationClientInitialContextFactory()
   {
      this(null, new DefaultClassPathFinder());
   }

   public ApplicationClientInitialContextFactory(J2EEContextCreationListener j2eeContextListener)
   {
      this(j2eeContextListener, new DefaultClassPathFinder());
   }

   /**
    * Later replaces any context stored for the same group; threads in this group or its
    * descendants then get ctx without any descriptor being read.
    */
   public static void setContext(final ThreadGroup group, final Context ctx)
   {
      if (m_contextGroups == null)
      {
         m_contextGroups = new HashMap();
      }

      m_contextGroups.put(group, ctx);
   }

   public Context getInitialContext(Hashtable env)
      throws NamingException
   {
      // setSecurityProperties later puts into this table, so a caller-supplied table is modified
      // in place.
      if (env == null)
      {
         env = new Hashtable();
      }

      Context ctx;
      ApplicationClientArchive descriptor;

      if (null != m_contextGroups)
      {
         // The nearest registered group wins: for a thread in group C, whose parent is B and
         // grandparent A, with contexts stored for A and B, B's context is returned.
         for (ThreadGroup group = Thread.currentThread().getThreadGroup(); group != null; group = group.getParent())
         {
            ctx = (Context)m_contextGroups.get(group);
            if (ctx != null)
            {
               return ctx;
            }
         }
      }

      // Runs before the provider URL check, so a missing descriptor is reported before a missing
      // java.naming.provider.url.
      descriptor = getArchive(env);
      // Must come before hasIIOPProviderURL because it can copy the provider URL from the system
      // properties into env.
      setSecurityProperties(env);

      // For example "corbaname:iiop:host:1050" or "opmn:corbaname:..." selects IIOP; any other
      // provider URL selects RMI.
      if (hasIIOPProviderURL(env))
      {
         ctx = getIiopContext(env);
      }
      else
      {
         ctx = getRmiContext(descriptor, env);
      }

      return getApplicationContext(ctx, descriptor);
   }

   /**
    * Resources named in the descriptor are resolved through a finder over the remote context, and
    * the result combines both contexts with the descriptor.
    */
   private Context getApplicationContext(Context ctx, ApplicationClientArchive descriptor)
      throws NamingException
   {
      try
      {
         Context j2eeContext = J2EEContext.create(
                 descriptor,
                 new ApplicationClientResourceFinder(ctx),
                 ctx,
                 descriptor.getMailSessions());

         return new ApplicationClientContext(ctx, j2eeContext, descriptor);
      } catch (InstantiationException ie)
      {
         // The InstantiationException is kept as root cause so its stack trace stays reachable.
         NamingException ne = new NamingException("Error reading application-client descriptor: " + ie.getMessage());
         ne.setRootCause(ie);
         throw ne;
      }
   }

   /**
    * A callback handler named in the descriptor routes through the login module, which
    * authenticates and yields the RMI context; without one the plain RMI factory uses env
    * directly.
    */
   private Context getRmiContext(ApplicationClientArchive descriptor, Hashtable env)
      throws NamingException
   {
      String callbackHandlerName = descriptor.getCallbackHandler();

      if (null != callbackHandlerName)
      {
         // The handler class is loaded through the calling thread's context class loader.
         return getContext(Thread.currentThread().getContextClassLoader(), env, callbackHandlerName);
      }

      return (RMIContext)(new RMIInitialContextFactory()).getInitialContext(env);
   }

   private Context getIiopContext(Hashtable env)
      throws NamingException
   {
      return (new IIOPInitialContextFactory()).getInitialContext(env);
   }

   private ApplicationClientArchive getArchive(Hashtable environment)
      throws NamingException
   {
      // The listener sees this archive before any descriptor is parsed, so what it adds comes
      // first.
      ApplicationClientArchive descriptor = new ApplicationClientArchive("the client");
      if (null != m_j2eeContextCreationListener)
      {
         m_j2eeContextCreationListener.preJ2EEContextCreation(descriptor);
      }

      byte[] appDesc = // application-client.xml
              getRequiredClasspathResource(
                      STANDARD_DESCRIPTOR_PATH,
                      STANDARD_DESCRIPTOR_MISSING_ERROR,
                      environment
              );

      byte[] oracleAppDesc = null; // orion-application-client.xml

      // A descriptor supplied in the environment suppresses the proprietary one entirely, even if
      // it is on the classpath.
      if (null == environment.get("application-client.xml"))
      {
         oracleAppDesc = getClasspathResource(PROPRIETARY_DESCRIPTOR_PATH);
      }

      try
      {
         // The standard descriptor is parsed first with false as last argument, then the
         // proprietary one with true, so the second parse acts on an already filled archive.
         descriptor.init(appDesc, 0, appDesc.length, false);

         if (null != oracleAppDesc)
         {
            descriptor.init(oracleAppDesc, 0, oracleAppDesc.length, true);
         }
      } catch (InstantiationException ie)
      {
         throw new NamingException(ie.getMessage());
      } catch (IOException ioe)
      {
         throw new NamingException("IO error: " + ioe.getMessage());
      } catch (SAXException sax)
      {
         throw new NamingException("Parsing error: " + sax.getMessage());
      }

      return descriptor;
   }

   /**
    * Values already in the environment win over system properties; the last two steps then push
    * values the other way, into the system properties.
    */
   private void setSecurityProperties(Hashtable environment)
   {
      if (environment.get(Context.SECURITY_PRINCIPAL) == null
              && System.getProperty(Context.SECURITY_PRINCIPAL) != null)
      {
         environment.put(Context.SECURITY_PRINCIPAL,
                         System.getProperty(Context.SECURITY_PRINCIPAL));
      }

      if (environment.get(Context.SECURITY_CREDENTIALS) == null
              && System.getProperty(Context.SECURITY_CREDENTIALS) != null)
      {
         environment.put(Context.SECURITY_CREDENTIALS,
                         System.getProperty(Context.SECURITY_CREDENTIALS));
      }

      // also default java.naming.provider.url if not specified

      if (environment.get(Context.PROVIDER_URL) == null
              && System.getProperty(Context.PROVIDER_URL) != null)
      {
         environment.put(Context.PROVIDER_URL,
                         System.getProperty(Context.PROVIDER_URL));
      }

      // When no system provider URL exists, the env value becomes one, so later calls with an
      // empty environment pick it up through the block above.
      defaultSystemProperty(Context.PROVIDER_URL, environment);
      // Unlike the provider URL, the key "jmx.java.naming.provider.url" in env always overwrites
      // the system property of that name.
      overrideSystemProperty("jmx." + Context.PROVIDER_URL, environment);
   }

   // find resource from within the classpath.
   protected byte[] getClasspathResource(String path)
   {
      // Returns null without a strategy, which getRequiredClasspathResource reports as not found.
      if (null != this.m_finderStrategy)
      {
         return m_finderStrategy.getClasspathResource(path);
      }

      return null;
   }

   protected byte[] getRequiredClasspathResource(String path, String errorMessage, Hashtable environment)
      throws NamingException
   {
      byte[] deploymentDescriptor;

      // Under this key the environment holds the descriptor text itself, not a path; it must be a
      // String and is turned into bytes with the platform default charset, ignoring path and
      // errorMessage.
      if (null != environment.get("application-client.xml"))
      {
         return ((String)environment.get("application-client.xml")).getBytes();
      }

      deploymentDescriptor = getClasspathResource(path);

      if (null == deploymentDescriptor)
      {
         throw new NamingException(path + " not found (" + errorMessage + ")");
      }

      return deploymentDescriptor;
   }

   /**
    * The login module gets a fresh Subject, the named handler, an empty shared-state map and the
    * environment as its options; login must succeed before the RMI context is read. A
    * LoginException keeps only its message.
    */
   public RMIContext getContext(ClassLoader loader, Hashtable environment, String callbackHandlerName)
           throws NamingException
   {
      try
      {
         OC4JLoginModule loginModule = new OC4JLoginModule();
         loginModule.initialize(new Subject(),
                 getCallbackHandler(callbackHandlerName, loader), new HashMap(), environment);
         loginModule.login();
         return loginModule.getRMIContext();
      } catch (LoginException le)
      {
         throw new NamingException(le.getMessage());
      }
   }

   private CallbackHandler getCallbackHandler(String name, ClassLoader loader)
           throws NamingException
   {
      // A null name yields a null handler; getRmiContext never passes null, but this public path
      // through getContext can.
      if (name == null)
      {
         return null;
      }

      try
      {
         // The class is initialized when loaded and needs a public no-argument constructor for
         // newInstance.
         Class callbackHandlerCls = Class.forName(name, true, loader);
         return (CallbackHandler)callbackHandlerCls.newInstance();
      } catch (ClassNotFoundException cnfe)
      {
         throw new NamingException("Callback handler class '" + name + "' not found: " + cnfe.getMessage());
      } catch (ClassCastException cce)
      {
         throw new NamingException("Defined callback-handler class '" + name + "' is not an instance of a javax.security.auth.callback.CallbackHandler");
      } catch (InstantiationException ie)
      {
         throw new NamingException("Error instantiating callback-handler '" + name + "' instance: " + ie.getMessage());
      } catch (IllegalAccessException iae)
      {
         throw new NamingException("Error instantiating callback-handler '" + name + "' instance: " + iae.getMessage());
      }
   }

   private boolean hasIIOPProviderURL(Hashtable env)
      throws NamingException
   {
      String providerURL = (null == env) ? null : (String)env.get("java.naming.provider.url");

      if (providerURL == null)
      {
         // Reached when neither env nor the system properties supplied a provider URL before this
         // check.
         throw new NamingException("Environment is missing a java.naming.provider.url attribute - nowhere to connect");
      }

      return providerURL.startsWith("corbaname:")
              || providerURL.startsWith("opmn:corbaname:");
   }

   /**
    * Writes only when the system property is absent and the map holds a non-null value, stored via
    * toString.
    */
   private void defaultSystemProperty(String key, Map src)
   {
      if (System.getProperty(key) == null)
      {
         if (src.get(key) != null)
         {
            System.setProperty(key, src.get(key).toString());
         }
      }
   }

   /**
    * Writes whenever the map holds a value, replacing any existing system property.
    */
   private void overrideSystemProperty(String key, Map src)
   {
      if (src.get(key) != null)
      {
         System.setProperty(key, src.get(key).toString());
      }
   }

   /**
    * Subclasses supply their own finder strategy here; the public constructors pass
    * DefaultClassPathFinder.
    */
   protected ApplicationClientInitialContextFactory(J2EEContextCreationListener j2eeContextListener, ClassPathFinderStrategy finderStrategy)
   {
      m_j2eeContextCreationListener = j2eeContextListener;
      m_finderStrategy = finderStrategy;
   }

   /**
    * Implementations return the resource's bytes, or null when it is missing.
    */
   public static interface ClassPathFinderStrategy
   {
      // find resource from within the classpath.

      public byte[] getClasspathResource(String path);
   }

   private static class DefaultClassPathFinder implements ClassPathFinderStrategy
   {
      // find resource from within the classpath.

      public byte[] getClasspathResource(String path)
      {
         try
         {
            // The context class loader is tried first; the loader of this class is used only if
            // that finds nothing.
            URL deploymentURL = Thread.currentThread().getContextClassLoader().getResource(path);

            if (deploymentURL == null)
            {
               deploymentURL = this.getClass().getClassLoader().getResource(path);
            }

            if (deploymentURL == null)
            {
               return null;
            }

            // Keyed by URL, so one resource found through either loader is read once for all
            // instances.
            Object result = m_descriptorCache.get(deploymentURL);

            if (result == null)
            {
               result = IOUtils.getContent(deploymentURL);
               m_descriptorCache.put(deploymentURL, result);
            }

            return (byte[])result;
         } catch (Throwable e)
         {
            // an unreadable resource is treated as missing
         }

         return null;
      }
   }

   /**
    * Starts an application client: args[0] names its main class, the rest are its arguments. The
    * main class's static @Resource/@EJB members are read into the archive before the descriptors,
    * the context built from the descriptors serves the client's thread group, every reference with
    * an injection target gets its value from java:comp/env, and then the class's main runs.
    */
   public static void main(String args[])
      throws Throwable
   {
      if (args.length == 0)
      {
         System.err.println("usage: java " + ApplicationClientInitialContextFactory.class.getName() + " <main class> [arguments]");
         return;
      }

      // Loaded without initialization; its static initializers run later, on first active use such
      // as injection or the main call.
      final Class mainClass = Class.forName(args[0], false, Thread.currentThread().getContextClassLoader());
      // A one-element array lets the anonymous listener pass the archive out, since captured
      // locals must be final.
      final ApplicationClientArchive[] archive = new ApplicationClientArchive[1];

      // The empty environment means the provider URL must come from the system properties, or
      // hasIIOPProviderURL throws.
      Context ctx = new ApplicationClientInitialContextFactory(new J2EEContextCreationListener()
      {
         public void preJ2EEContextCreation(ApplicationClientArchive context)
         {
            archive[0] = context;
            try
            {
               // Annotations on static members of the main class are read into the archive before
               // the descriptors are parsed; the checked exception is wrapped because the listener
               // method declares none.
               new J2EEContextAnnotationParser().parseStaticInjection(context.getConfigDelegate(), mainClass);
            } catch (InstantiationException ie)
            {
               throw new UndeclaredThrowableException(ie);
            }
         }
      }).getInitialContext(new Hashtable());

      // The client's own new InitialContext() gets this context.
      setContext(Thread.currentThread().getThreadGroup(), ctx);
      // Only when no factory is chosen yet does the client's new InitialContext() reach this
      // class, which then returns the context registered for the thread group.
      if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
      {
         System.setProperty(Context.INITIAL_CONTEXT_FACTORY, ApplicationClientInitialContextFactory.class.getName());
      }

      // References of all six kinds are gathered so each one with an injection target is handled
      // alike.
      List references = new ArrayList();
      references.addAll(archive[0].getEnvironmentEntries());
      references.addAll(archive[0].getEJBReferences());
      references.addAll(archive[0].getResourceReferences());
      references.addAll(archive[0].getResourceEnvironmentReferences());
      references.addAll(archive[0].getDestinationReferences());
      references.addAll(archive[0].getServiceReferences());
      for (Iterator i = references.iterator(); i.hasNext();)
      {
         InjectableReference reference = (InjectableReference)i.next();
         if (reference.hasInjectionTarget())
         {
            reference.initializeInjection(mainClass);
            // Each value is looked up under java:comp/env by reference name and injected with a
            // null instance, that is into static members of the main class.
            reference.inject(null, ctx.lookup("java:comp/env/" + reference.getName()));
         }
      }

      // Everything after the class name goes to the client; with a single argument it gets an
      // empty array.
      String[] clientArgs = new String[args.length - 1];
      System.arraycopy(args, 1, clientArgs, 0, clientArgs.length);
      try
      {
         // The client's public static main(String[]) is invoked with a null receiver.
         mainClass.getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {clientArgs});
      } catch (InvocationTargetException ite)
      {
         // Unwrapping makes the client's own exception propagate from this main unchanged.
         throw ite.getCause();
      }
   }

   /**
    * Called once per getArchive, with the freshly created archive, before either descriptor is
    * parsed.
    */
   public static interface J2EEContextCreationListener
   {
      public void preJ2EEContextCreation(ApplicationClientArchive context);
   }
}
