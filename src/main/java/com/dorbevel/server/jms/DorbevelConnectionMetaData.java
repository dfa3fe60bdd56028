/*
 * Describes a JMS connection: the JMS and provider versions are fixed constants, and the provider
 * name is the string given when the object is built. The getters are synchronized even though they
 * only read constants or the final name field. The JMSX property names come from DorbevelMessage,
 * so the message class is the one place that defines them.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.util.Enumeration;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

public final class DorbevelConnectionMetaData
  implements Serializable, ConnectionMetaData
{
  /*
  ** overrides.
  */

  public String toString()
  {
    // Joins the JMS version string and the provider name, giving "ConnectionMetaData[1.1/"
    // followed by the name and "]".
    return "ConnectionMetaData[" + JMS_VERSION + "/" + m_name + "]";
  }

  public synchronized int getJMSMajorVersion()
    throws JMSException
  {
    return JMS_MAJOR_VERSION;
  }

  public synchronized int getJMSMinorVersion()
    throws JMSException
  {
    return JMS_MINOR_VERSION;
  }

  public synchronized String getJMSProviderName()
    throws JMSException
  {
    return m_name;
  }

  public synchronized String getJMSVersion()
    throws JMSException
  {
    return JMS_VERSION;
  }

  public synchronized Enumeration getJMSXPropertyNames()
    throws JMSException
  {
    // Delegates to DorbevelMessage's static list, so this metadata always reports the same JMSX
    // names the message class supports.
    return DorbevelMessage.getJMSXPropertyNames();
  }

  public synchronized int getProviderMajorVersion()
    throws JMSException
  {
    return PROVIDER_MAJOR_VERSION;
  }

  public synchronized int getProviderMinorVersion()
    throws JMSException
  {
    return PROVIDER_MINOR_VERSION;
  }

  public synchronized String getProviderVersion()
    throws JMSException
  {
    return PROVIDER_VERSION;
  }

  /*
  ** implementation.
  */

  DorbevelConnectionMetaData(String s)
  {
    // The constructor does not check the name for null; a null name makes getJMSProviderName
    // return null and toString print "null".
    m_name = s;
  }

  /*
  ** data (public).
  */

  public final String m_name;

  /*
  ** constants (private).
  */

  private static final int JMS_MAJOR_VERSION = 1;
  private static final int JMS_MINOR_VERSION = 0;
  private static final String JMS_VERSION = "1.1";

  private static final int PROVIDER_MAJOR_VERSION = 1;
  private static final int PROVIDER_MINOR_VERSION = 0;
  private static final String PROVIDER_VERSION = "1.0";

  /*
  ** data (public).
  */

  public static final String ID = "OC4J JMS 1.1\n";

  /*
  ** serialization.
  */

  static final long serialVersionUID = -3691754744027026329L;
}
