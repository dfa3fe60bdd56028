/*
 * Holds a JMS destination's name, location, optional description and persistence file. It can be
 * built in three ways: from a name alone, from a configuration attribute map whose relative
 * persistence path is resolved against a base URL, or as a special destination whose file path is
 * used as given. getAttributeMap rebuilds the map form with the same keys the map constructor
 * reads. equals and hashCode both depend on the name and the resolved persistence file.
 * checkDestination rejects Destination objects other than this package's queue and topic types.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;

public class DorbevelDestination
  implements Serializable, Destination
{
  /*
  ** domain.
  */

  boolean isSpecial()
  {
    return m_isSpecial;
  }

  /*
  ** checks (protected).
  */

  boolean isExceptionQueue()
  {
    // True only when the name is exactly the exception queue name constant; the location and file
    // play no part.
    return EXCEPTION_QUEUE.equals(m_name);
  }

  String getRelativePath()
  {
    return m_rfile;
  }

  /*
  ** overrides.
  */

  public boolean equals(Object o)
  {
    return (o instanceof DorbevelDestination) &&
           compareTo((DorbevelDestination) o);
  }

  public int hashCode()
  {
    // Uses the same two fields as compareTo, so equal destinations hash alike; a missing file adds
    // 0.
    return m_name.hashCode() + (m_file == null ? 0 : m_file.hashCode());
  }

  public String toString()
  {
    return JMSUtils.pp(this) + "[" + m_name + "]";
  }

  /*
  ** accessors.
  */

  final String getName()
  {
    return m_name;
  }

  final String getLocation()
  {
    return m_loc;
  }

  final String getDescription()
  {
    return m_desc;
  }

  final String getPersistenceFile()
  {
    return m_file;
  }

  public Map getAttributeMap()
  {
    // Location is always put, even when it is null as after the name-only constructor; description
    // and file are added only when set.
    Map map = new HashMap();

    map.put(NAME, m_name);
    map.put(LOCATION, m_loc);
    if (m_desc != null)
    {
      map.put(DESCRIPTION, m_desc);
    }
    if (m_file != null)
    {
      map.put(PERSISTENCE, m_file);
    }
    return map;
  }

  /*
  ** cache handling.
  */

  final void setPersistenceURL(URL url)
    throws InstantiationException
  {
    // Re-resolves the kept relative path against a new base URL; when the relative path is null
    // per JMSUtils.isNull, m_file keeps its current value.
    if (!JMSUtils.isNull(m_rfile))
    {
      m_file = JMSUtils.getAbsolutePath(m_rfile, url);
    }
  }

  /*
  ** checks (protected).
  */

  static void checkDestination(Destination d)
    throws InvalidDestinationException
  {
    // A null destination passes. Only the four package destination types, or their subclasses, are
    // accepted; any other type is reported with its type name.
    if ((d != null) &&
        !(d instanceof DorbevelQueue) &&
        !(d instanceof DorbevelTopic) &&
        !(d instanceof DorbevelTemporaryQueue) &&
        !(d instanceof DorbevelTemporaryTopic))
    {
      JMSUtils.toInvalidDestinationException
        (JMSMessages.getMessage("J2EE JMS-01400", d, JMSUtils.getType(d)));
    }
  }

  /*
  ** implementation.
  */

  protected DorbevelDestination(String s)
  {
    // Only the name is required; location, description and files stay null, and the destination is
    // not special.
    JMSUtils.checkNull("DorbevelDestination", "name", s);

    m_name        = s;
    m_loc         = null;
    m_desc        = null;
    m_rfile       = null;
    m_file        = null;
    m_isSpecial   = false;
  }

  protected DorbevelDestination(Map r, URL url)
    throws InstantiationException
  {
    String s = null;

    // NAME and LOCATION must be present in the map, while DESCRIPTION may be absent. The relative
    // path is kept in m_rfile so that setPersistenceURL can resolve it again later.
    m_name  = (String) r.get(NAME);
    JMSUtils.noNull(r, NAME, m_name);

    s = (String) r.get(LOCATION);
    JMSUtils.noNull(r, LOCATION, s);
    m_loc = s;

    s = (String) r.get(DESCRIPTION);
    m_desc = s;

    m_rfile = (String) r.get(PERSISTENCE);
    m_file = JMSUtils.getAbsolutePath(m_rfile, url);

    m_isSpecial = false;
  }

  protected DorbevelDestination(String name, String loc, String file)
  {
    m_name        = name;
    m_loc         = loc;
    m_desc        = null;
    m_rfile       = file;
    // Special destinations use the given file as both the relative and the absolute path, without
    // resolving it against a URL.
    m_file        = file;
    m_isSpecial   = true;
  }

  private boolean compareTo(DorbevelDestination d)
  {
    // Destinations match when the names are equal and the persistence files are equal or both
    // absent.
    return (m_name.equals(d.m_name)) &&
           ((m_file == null) ? (d.m_file == null) : m_file.equals(d.m_file));
  }

  /*
  ** data (private).
  */

  private final String m_name;
  private final String m_desc;
  private final boolean m_isSpecial;
  private final String m_loc;

  /**
   * These two fields are not final because setPersistenceURL replaces m_file after construction.
   */
  private String m_rfile = null;
  private String m_file = null;

  /*
  ** constants (private).
  */

  private static final JMSTraceLogger s_traceLogger =
    new JMSTraceLogger(DorbevelDestination.destinationClass == null ?
        (DorbevelDestination.destinationClass = classForName("com.dorbevel.server.jms.DorbevelDestination")) :
            DorbevelDestination.destinationClass);

  /*
  ** data (public).
  */

  public static final String DOMAIN      = "domain";
  /**
   * These are the attribute map keys read by the map constructor and written by getAttributeMap.
   */
  public static final String NAME        = "name";
  public static final String LOCATION    = "location";
  public static final String DESCRIPTION = "description";
  public static final String PERSISTENCE = "persistence-file";

  public static final String QUEUE       = "queue";
  public static final String TOPIC       = "topic";

  public static final String EXCEPTION_QUEUE = "jms/Oc4jJmsExceptionQueue";
  public static final String EXCEPTION_FILE  = "Oc4jJmsExceptionQueue";

  /*
  ** serialization.
  */

  static final long serialVersionUID = 4534439564919779477L;

  static Class destinationClass;
  static Class classForName(String s) {
      try {
          return Class.forName(s);
      } catch (ClassNotFoundException cnfe) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
      }
  }
}
