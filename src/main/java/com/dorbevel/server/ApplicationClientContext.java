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
      return name.length() == ENV_PREFIX.length() ? "" : name.substring(ENV_PREFIX.length() + 1);
   }

   public Object lookup(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         return m_environmentContext.lookup(getEnvironmentName(name));
      }

      return m_serverContext.lookup(name);
   }

   public void bind(String name, Object object) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         m_environmentContext.bind(getEnvironmentName(name), object);
      }
      else
      {
         m_serverContext.bind(name, object);
      }
   }

   public void rebind(String name, Object object) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         m_environmentContext.rebind(getEnvironmentName(name), object);
      }
      else
      {
         m_serverContext.rebind(name, object);
      }
   }

   public void unbind(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         m_environmentContext.unbind(getEnvironmentName(name));
      }
      else
      {
         m_serverContext.unbind(name);
      }
   }

   public void rename(String oldName, String newName) throws NamingException
   {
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
      if (isEnvironmentName(name))
      {
         return m_environmentContext.list(getEnvironmentName(name));
      }

      return m_serverContext.list(name);
   }

   public NamingEnumeration listBindings(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         return m_environmentContext.listBindings(getEnvironmentName(name));
      }

      return m_serverContext.listBindings(name);
   }

   public void destroySubcontext(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         m_environmentContext.destroySubcontext(getEnvironmentName(name));
      }
      else
      {
         m_serverContext.destroySubcontext(name);
      }
   }

   public Context createSubcontext(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         return m_environmentContext.createSubcontext(getEnvironmentName(name));
      }

      return m_serverContext.createSubcontext(name);
   }

   public Object lookupLink(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         return m_environmentContext.lookupLink(getEnvironmentName(name));
      }

      return m_serverContext.lookupLink(name);
   }

   public NameParser getNameParser(String name) throws NamingException
   {
      if (isEnvironmentName(name))
      {
         return m_environmentContext.getNameParser(getEnvironmentName(name));
      }

      return m_serverContext.getNameParser(name);
   }

   public NameParser getNameParser(Name name) throws NamingException
   {
      return getNameParser(name.toString());
   }

   public Object addToEnvironment(String propName, Object propVal) throws NamingException
   {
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
      m_serverContext.close();
   }

   public String getNameInNamespace() throws NamingException
   {
      return "";
   }

   public String toString()
   {
      return "[Application client context " + m_archive.getDisplayName() + "]";
   }
}
