package oracle.oc4j.corba;

import java.util.Hashtable;

import org.omg.CORBA.ORB;

/**
 * Keeps the one ORB of the client JVM, made on first use from the ORB settings in the system
 * properties, and hands out the naming environment that makes CosNaming contexts use it.
 */
public class ClientOrbManager {

  /**
   * The JNDI property under which the CosNaming provider takes the ORB to use.
   */
  public static final String ORB_PROPERTY = "java.naming.corba.orb";

  private static ORB s_clientOrb = null;

  /**
   * Synchronized so that concurrent first callers share one ORB instead of each initializing its
   * own.
   */
  public static synchronized ORB getClientOrb() {
    if (s_clientOrb == null) {
      // With null arguments and null properties, ORB.init takes its settings from the system
      // properties.
      s_clientOrb = ORB.init((String[]) null, null);
    }
    return s_clientOrb;
  }

  /**
   * A new table each time, so callers may add their own entries to it.
   */
  public static Hashtable getClientProperties() {
    Hashtable props = new Hashtable();
    props.put(ORB_PROPERTY, getClientOrb());
    return props;
  }
}
