/*
 * Static accessors for JMX settings: each getter reads its value through an OC4JProperties
 * constant, and each setter writes a JVM system property under that constant's name.
 */
package com.dorbevel.util;

/**
 * Properties used during JMX functioning.
 */
public class JMXProperties {
  //
  // JMX
  //

  // the indicator for security proxy off

  public static boolean getOc4jJmxSecurityProxyOff() {

    return OC4JProperties.OC4J_JMX_SECURITY_PROXY_OFF.getBooleanValue();

  }


  public static boolean getOc4jJmxDebug() {

    return OC4JProperties.OC4J_JMX_DEBUG.getBooleanValue();

  }

  /**
   * System.setProperty changes process-wide state, so the new value of "true" or "false" is
   * visible to every thread.
   */
  public static void setOc4jJmxDebug(boolean aOC4J_JMX_DEBUG) {

    System.setProperty(OC4JProperties.OC4J_JMX_DEBUG.getName(), String
                       .valueOf(aOC4J_JMX_DEBUG));

  }

  public static String getJMXInternalConnectionPolicy() {

    return OC4JProperties.ORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL
      .getStringValue();

  }

  public static void setJMXInternalConnectionPolicy(String
                                                    aORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL) {

    // String.valueOf turns a null argument into the text "null", so System.setProperty never
    // receives a null value.
    System.setProperty(OC4JProperties.ORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL.getName(),
                       String.valueOf(aORACLE_OC4J_JMX_INTERNAL_CONNECTION_PROTOCOL));

  }

}
