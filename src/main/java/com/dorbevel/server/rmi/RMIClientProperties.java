/*
 * Holds IP stack preferences read from the standard java.net system properties when the class is
 * initialised.
 */
package com.dorbevel.server.rmi;

public class RMIClientProperties {
  public static final boolean preferIPv6 = System.getProperty("java.net.preferIPv6Addresses", "false").equalsIgnoreCase("true");
  public static boolean preferIPv4 = System.getProperty("java.net.preferIPv4Stack", "false").equalsIgnoreCase("true");
  public static void disableIPv6()
  {
    System.setProperty("java.net.preferIPv4Stack", "true");
    // Only preferIPv4 can change after startup; the system property and the flag are updated
    // together, while preferIPv6 keeps its initial value.
    preferIPv4 = true;
  }
}
