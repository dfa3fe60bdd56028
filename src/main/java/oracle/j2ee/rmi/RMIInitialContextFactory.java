/*
 * JNDI factory for RMI: each getInitialContext call builds an RMIInitialContext from the
 * environment and returns its get(); loading the class may first turn off IPv6 for the RMI client.
 */
package oracle.j2ee.rmi;

import com.dorbevel.server.rmi.RMIClientProperties;
import com.dorbevel.server.rmi.RMIInitialContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class RMIInitialContextFactory
   implements InitialContextFactory
{
   private static final Map contexts
      = new HashMap();

   static
   {
      // IPv6 stays enabled only when preferIPv4 is set and preferIPv6 is not; every other
      // combination disables it.
      if (RMIClientProperties.preferIPv6
              || !RMIClientProperties.preferIPv4)
      {
         RMIClientProperties.disableIPv6();
      }
   }

   public static void main(final String[] args)
      throws Throwable
   {
   }

   public Context getInitialContext(final Hashtable environment)
      throws NamingException
   {
      return new RMIInitialContext(environment).get();
   }

   public static void resetContexts()
   {
      contexts.clear();
   }
}
