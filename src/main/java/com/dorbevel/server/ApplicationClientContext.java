/*
 * Routes every naming operation by its name string to one of two contexts. A name equal to
 * java:comp/env or starting with java:comp/env/ is cut to its relative part and sent to the
 * environment context; any other name goes unchanged to the server context. The three private
 * helpers apply the same prefix test, so the chosen context and the name sent to it always agree.
 * Environment properties and close go to the server context alone.
 */
package com.dorbevel.server;

import com.dorbevel.naming.FlatContext;
import com.dorbevel.server.deployment.ApplicationClientArchive;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The context an application client gets from ApplicationClientInitialContextFactory: names under
 * java:comp/env go, with that prefix taken off, to the client's J2EEContext (whose names are
 * relative), every other name goes to the server's context. A Name is taken in its string form
 * (FlatContext).
 */
public class ApplicationClientContext
   extends FlatContext
{
   /**
    * Kept without a trailing slash; isEnvironmentName adds it, so "java:comp/envx" is not taken
    * for an environment name.
    */
   private static final String ENV_PREFIX = "java:comp/env";

   private Context m_serverContext;

   private Context m_environmentContext;

   private ApplicationClientArchive m_archive;

   public ApplicationClientContext(Context serverContext, Context environmentContext, ApplicationClientArchive archive)
   {
      m_serverContext = serverContext;
      m_environmentContext = environmentContext;
      m_archive = archive;
   }

   /**
    * True for "java:comp/env" itself and for names below it.
    */
   private static boolean isEnvironmentName(String name)
   {
      return name.equals(ENV_PREFIX) || name.startsWith(ENV_PREFIX + "/");
   }

   /**
    * The name relative to java:comp/env: "java:comp/env/jdbc/ds" gives "jdbc/ds", "java:comp/env"
    * gives "".
    */
   private static String getEnvironmentName(String name)
   {
      // Valid only for names isEnvironmentName accepts. The prefix is 13 characters, so
      // "java:comp/env/jdbc/ds" is cut at index 14 to "jdbc/ds", and "java:comp/env/" gives "".
      return name.length() == ENV_PREFIX.length() ? "" : name.substring(ENV_PREFIX.length() + 1);
   }

   /**
    * The context that holds the name: the client's J2EEContext for java:comp/env names, else the
    * server's context.
    */
   private Context getContext(String name)
   {
      return isEnvironmentName(name) ? m_environmentContext : m_serverContext;
   }

   /**
    * The name as that context knows it.
    */
   private static String getContextName(String name)
   {
      return isEnvironmentName(name) ? getEnvironmentName(name) : name;
   }

   public Object lookup(String name) throws NamingException
   {
      // Looking up "java:comp/env" asks the environment context for the empty name, which in JNDI
      // stands for that context itself.
      return getContext(name).lookup(getContextName(name));
   }

   public void bind(String name, Object object) throws NamingException
   {
      getContext(name).bind(getContextName(name), object);
   }

   public void rebind(String name, Object object) throws NamingException
   {
      getContext(name).rebind(getContextName(name), object);
   }

   public void unbind(String name) throws NamingException
   {
      getContext(name).unbind(getContextName(name));
   }

   public void rename(String oldName, String newName) throws NamingException
   {
      // The context is chosen from oldName only, and both names go to it; on the environment side
      // each name has its prefix removed.
      if (isEnvironmentName(oldName))
      {
         m_environmentContext.rename(getEnvironmentName(oldName), getEnvironmentName(newName));
      }
      else
      {
         m_serverContext.rename(oldName, newName);
      }
   }

   public NamingEnumeration list(String name) throws NamingException
   {
      return getContext(name).list(getContextName(name));
   }

   public NamingEnumeration listBindings(String name) throws NamingException
   {
      return getContext(name).listBindings(getContextName(name));
   }

   public void destroySubcontext(String name) throws NamingException
   {
      getContext(name).destroySubcontext(getContextName(name));
   }

   public Context createSubcontext(String name) throws NamingException
   {
      return getContext(name).createSubcontext(getContextName(name));
   }

   public Object lookupLink(String name) throws NamingException
   {
      return getContext(name).lookupLink(getContextName(name));
   }

   public NameParser getNameParser(String name) throws NamingException
   {
      return getContext(name).getNameParser(getContextName(name));
   }

   public NameParser getNameParser(Name name) throws NamingException
   {
      // Routed by its string form, the same way as a String name.
      return getNameParser(name.toString());
   }

   public Object addToEnvironment(String propName, Object propVal) throws NamingException
   {
      // Environment properties are kept by the server context only; the environment context's own
      // environment is never changed here.
      return m_serverContext.addToEnvironment(propName, propVal);
   }

   public Object removeFromEnvironment(String propName) throws NamingException
   {
      return m_serverContext.removeFromEnvironment(propName);
   }

   public Hashtable getEnvironment() throws NamingException
   {
      return m_serverContext.getEnvironment();
   }

   public void close() throws NamingException
   {
      // Only the server context is closed.
      m_serverContext.close();
   }

   public String getNameInNamespace() throws NamingException
   {
      // Presented as the root of the namespace.
      return "";
   }

   public String toString()
   {
      // Throws NullPointerException if the constructor was given no archive.
      return "[Application client context " + m_archive.getDisplayName() + "]";
   }
}
