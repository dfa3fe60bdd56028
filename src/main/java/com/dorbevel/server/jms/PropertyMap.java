/*
 * Stores name-to-value pairs for a DorbevelMessage in a HashMap and converts them on read
 * following JMS typed-access rules. m_isHdr selects a stricter mode: keys must be valid
 * identifiers that are neither JMS header names nor selector keywords, and Character and byte[]
 * values are refused. Otherwise any non-empty key and those two extra types are allowed. The typed
 * setters go through setObject, and the getters that read values go through get, so checkKey runs
 * on each of those accesses. writeTo and readFrom share one binary layout for moving the entries
 * over DataOutput and DataInput.
 */
package com.dorbevel.server.jms;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jms.JMSException;

public final class PropertyMap
  implements Serializable
{
  /**
   * Defaults to the strict mode.
   */
  PropertyMap(final DorbevelMessage msg)
  {
    this(msg, true);
  }

  PropertyMap(final DorbevelMessage msg, final boolean isHdr)
  {
    m_msg = msg;
    m_isHdr = isHdr;
  }

  /**
   * Replaces the target's entries with this map's keys and values. Values are put as they are, so
   * a byte[] value is the same array object in both maps.
   */
  void copyInto(final PropertyMap ret)
    throws JMSException
  {
    ret.m_data.clear();
    String key;
    Object val;

    Map.Entry entry;

    for (Iterator iter = m_data.entrySet().iterator(); iter.hasNext(); )
    {
      entry = (Map.Entry) iter.next();
      key = (String) entry.getKey();
      val = entry.getValue();

      ret.m_data.put(key, val);
    }
  }

  /**
   * Layout: an int entry count, then for each entry a writeUTF key followed by the value as
   * written by JMSUtils.packWrite. Entries come in HashMap iteration order.
   */
  final void writeTo(final DataOutput dout)
    throws IOException
  {
    dout.writeInt(m_data.size());
    String key;
    Object val;

    Map.Entry entry;

    for (Iterator iter = m_data.entrySet().iterator(); iter.hasNext(); )
    {
      entry = (Map.Entry) iter.next();
      key = (String) entry.getKey();
      val = entry.getValue();
      dout.writeUTF(key);

      JMSUtils.packWrite(val, dout);
    }
  }

  /**
   * Reads the layout written by writeTo and adds the entries to whatever the map already holds,
   * without clearing it first. A repeated key keeps the last value read.
   */
  final void readFrom(final DataInput dinp)
    throws IOException
  {
    final int size = dinp.readInt();
    String key;
    Object val;

    for (int i = 0; i < size; i++)
    {
      key = dinp.readUTF();
      val = JMSUtils.packRead(dinp);

      m_data.put(key, val);
    }
  }

  /**
   * Null or a String is parsed with Boolean.valueOf, so a missing key or "yes" gives false and
   * "TRUE" gives true. Any other type goes to badFormat.
   */
  boolean getBoolean(final String key)
    throws JMSException
  {
    boolean ret = false;
    final Object v = get(key);

    if (v instanceof Boolean)
    {
      ret = ((Boolean) v).booleanValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Boolean.valueOf((String) v).booleanValue();
    }
    else
      badFormat("getBoolean", v);

    return ret;
  }

  /**
   * A missing key reaches Byte.valueOf(null), which throws NumberFormatException, as does text
   * such as "x"; "12" gives 12.
   */
  byte getByte(final String key)
    throws JMSException
  {
    byte ret = 0;
    final Object v = get(key);

    if (v instanceof Byte)
    {
      ret = ((Byte) v).byteValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Byte.valueOf((String) v).byteValue();
    }
    else
      badFormat("getByte", v); 

    return ret;
  }

  byte[] getBytes(final String key)
    throws JMSException
  {
    byte[] ret = null;
    final Object v = get(key);

    if ((v == null) || (v instanceof byte[]))
    {
      ret = (byte[]) v;
    }
    else
      badFormat("getBytes", v);

    return JMSUtils.clone(ret);
  }

  /**
   * Unlike the other getters there is no String conversion, and a null value goes to
   * JMSUtils.checkNull before the type test.
   */
  char getChar(final String key)
    throws JMSException
  {
    char ret = '\0';
    final Object v = get(key);

    JMSUtils.checkNull("getChar", "java.lang.Object", v);

    if (v instanceof Character)
    {
      ret = ((Character) v).charValue();
    }
    else
      badFormat("getChar", v); 

    return ret;
  }

  /**
   * Float values are widened, so a stored 1.5f reads back as 1.5. Integer and Long values are not
   * accepted here.
   */
  double getDouble(final String key)
    throws JMSException
  {
    double ret = 0d;
    final Object v = get(key);

    if (v instanceof Float)
    {
      ret = ((Float) v).floatValue();
    }
    else if (v instanceof Double)
    {
      ret = ((Double) v).doubleValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Double.valueOf((String) v).doubleValue();
    }
    else
      badFormat("getDouble", v); 

    return ret;
  }

  float getFloat(final String key)
    throws JMSException
  {
    float ret = 0f;
    final Object v = get(key);

    if (v instanceof Float)
    {
      ret = ((Float) v).floatValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Float.valueOf((String) v).floatValue();
    }
    else
      badFormat("getFloat", v); 

    return ret;
  }

  /**
   * Widening only: Byte, Short and Integer are read, a Long goes to badFormat even when small, and
   * text such as "42" is parsed to 42.
   */
  int getInt(final String key)
    throws JMSException
  {
    int ret = 0;
    final Object v = get(key);

    if (v instanceof Byte)
    {
      ret = ((Byte) v).byteValue();
    }
    else if (v instanceof Short)
    {
      ret = ((Short) v).shortValue();
    }
    else if (v instanceof Integer)
    {
      ret = ((Integer) v).intValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Integer.valueOf((String) v).intValue();
    }
    else
      badFormat("getInteger", v); 

    return ret;
  }

  long getLong(final String key)
    throws JMSException
  {
    long ret = 0;
    final Object v = get(key);

    if (v instanceof Byte)
    {
      ret = ((Byte) v).byteValue();
    }
    else if (v instanceof Short)
    {
      ret = ((Short) v).shortValue();
    }
    else if (v instanceof Integer)
    {
      ret = ((Integer) v).intValue();
    }
    else if (v instanceof Long)
    {
      ret = ((Long) v).longValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Long.valueOf((String) v).longValue();
    }
    else
      badFormat("getLong", v); 

    return ret;
  }

  /**
   * Accepts the same types that setObject allows in this mode. A byte[] result passes through
   * JMSUtils.clone before it is returned.
   */
  Object getObject(final String key)
    throws JMSException
  {
    final Object v = get(key);

    if ((v == null) ||
        (v instanceof Boolean) ||
        (v instanceof Byte) ||
        ((v instanceof Character) && !m_isHdr) ||
        (v instanceof Double) ||
        (v instanceof Float) ||
        (v instanceof Integer) ||
        (v instanceof Long) ||
        (v instanceof Short) ||
        (v instanceof String) ||
        ((v instanceof byte[]) && !m_isHdr))
    {
      // OK
    }
    else
    {
      JMSUtils.toJMSException(
        JMSMessages.getMessage("J2EE JMS-02900", m_msg, ppMethod("getObject()"),
                               v, JMSUtils.getType(v)));
    }

    return (v instanceof byte[]) ?
                           JMSUtils.clone((byte[]) v) : v;
  }

  short getShort(final String key)
    throws JMSException
  {
    short ret = 0;
    final Object v = get(key);

    if (v instanceof Byte)
    {
      ret = ((Byte) v).shortValue();
    }
    else if (v instanceof Short)
    {
      ret = ((Short) v).shortValue();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = Short.valueOf((String) v).shortValue();
    }
    else
      badFormat("getShort", v); 

    return ret;
  }

  /**
   * Accepted wrappers are rendered with toString, so Integer 7 becomes "7", and a missing key
   * gives null. A byte[] value goes to badFormat.
   */
  String getString(final String key)
    throws JMSException
  {
    String ret = null;
    final Object v = get(key);

    if (v instanceof Boolean)
    {
      ret = ((Boolean) v).toString();
    }
    else if (v instanceof Byte)
    {
      ret = ((Byte) v).toString();
    }
    else if ((v instanceof Character) && !m_isHdr)
    {
      ret = ((Character) v).toString();
    }
    else if (v instanceof Double)
    {
      ret = ((Double) v).toString();
    }
    else if (v instanceof Float)
    {
      ret = ((Float) v).toString();
    }
    else if (v instanceof Integer)
    {
      ret = ((Integer) v).toString();
    }
    else if (v instanceof Long)
    {
      ret = ((Long) v).toString();
    }
    else if (v instanceof Short)
    {
      ret = ((Short) v).toString();
    }
    else if ((v == null) || (v instanceof String))
    {
      ret = (String) v;
    }
    else
      badFormat("getString", v); 

    return ret;
  }

  /**
   * Copies the keys into a new Vector, so later changes to the map do not affect the returned
   * Enumeration.
   */
  Enumeration getMapNames()
    throws JMSException
  {
    final Vector keys = new Vector();
    final Iterator iter = m_data.keySet().iterator();

    while (iter.hasNext()) keys.addElement(iter.next());
    return keys.elements();
  }

  /**
   * A null key gives false without calling checkKey, so an invalid name does not raise an error
   * here.
   */
  boolean itemExists(final String key)
    throws JMSException
  {
    return (key == null) ? false : m_data.containsKey(key);
  }

  void setBoolean(final String key, final boolean val)
    throws JMSException
  {
    setObject(key, new Boolean(val));
  }

  void setByte(final String key, final byte val)
    throws JMSException
  {
    setObject(key, new Byte(val));
  }

  void setBytes(final String key, final byte[] val)
    throws JMSException
  {
    setObject(key, JMSUtils.clone(val));
  }

  /**
   * Stores len bytes of val starting at off, taken through JMSUtils.clone.
   */
  void setBytes(final String key, final byte[] val,
                final int off, final int len)
    throws JMSException
  {
    setObject(key, JMSUtils.clone(val, off, len));
  }

  void setChar(final String key, final char val)
    throws JMSException
  {
    setObject(key, new Character(val));
  }

  void setDouble(final String key, final double val)
    throws JMSException
  {
    setObject(key, new Double(val));
  }

  void setFloat(final String key, final float val)
    throws JMSException
  {
    setObject(key, new Float(val));
  }

  void setInt(final String key, final int val)
    throws JMSException
  {
    setObject(key, new Integer(val));
  }

  void setLong(final String key, final long val)
    throws JMSException
  {
    setObject(key, new Long(val));
  }

  /**
   * checkKey runs before the type test, so an invalid key fails even when the value is valid. Null
   * is stored as an entry, so itemExists then reports true for that key.
   */
  void setObject(final String key, final Object val)
    throws JMSException
  {
    checkKey(key);

    if ((val == null) ||
        (val instanceof Boolean) ||
        (val instanceof Byte) ||
        ((val instanceof Character) && !m_isHdr) ||
        (val instanceof Double) ||
        (val instanceof Float) ||
        (val instanceof Integer) ||
        (val instanceof Long) ||
        (val instanceof Short) ||
        (val instanceof String) ||
        ((val instanceof byte[]) && !m_isHdr))
    {
      m_data.put(key, val);
    }
    else
      badFormat("setObject", val); 
  }

  void setShort(final String key, final short val)
    throws JMSException
  {
    setObject(key, new Short(val));
  }

  void setString(final String key, final String val)
    throws JMSException
  {
    setObject(key, val);
  }

  void clear()
  {
    m_data.clear();
  }

  private void badFormat(final String func, final Object val)
    throws JMSException
  {
    JMSUtils.badFormat(ppMethod(func), val);
  }

  /**
   * Example: ppMethod("getInteger") gives "getIntegerProperty" in strict mode and "getInteger"
   * otherwise.
   */
  private String ppMethod(final String func)
  {
    return func + ((m_isHdr) ? "Property" : "");
  }

  /**
   * Null or empty keys raise IllegalArgumentException in both modes. In strict mode the keyword
   * test is case-insensitive, so "and" is rejected like "AND". The identifier test rejects "1abc"
   * at its first character and "a-b" at the dash.
   */
  private void checkKey(final String key)
    throws JMSException
  {
    if ((key == null) || key.equals(""))
      throw new IllegalArgumentException(
                  JMSMessages.getMessage("J2EE JMS-02901", m_msg));

    if (m_isHdr)
    {                     
      if (DorbevelMessage.isJMSHeader(key))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02902", m_msg, key));

      if (s_selKey.contains(key.toUpperCase()))
        JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02903", m_msg, key));

      final char[] chars = key.toCharArray();

      for (int i = 0; i < chars.length; i++)
      {
        if ((i == 0) ?
             (!Character.isJavaIdentifierStart(chars[i])) :
               (!Character.isJavaIdentifierPart(chars[i])))
          JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-02904", m_msg, key));
      }
    }
  }

  private Object get(final String key)
    throws JMSException
  {
    checkKey(key);
    return m_data.get(key);
  }

  private final Map m_data = new HashMap();
  private final DorbevelMessage m_msg;
  private final boolean m_isHdr;

  // selector keywords, not allowed as property names
  private static Set s_selKey = new HashSet();
  static
  {
    s_selKey.add("AND");
    s_selKey.add("BETWEEN");
    s_selKey.add("ESCAPE");
    s_selKey.add("FALSE");
    s_selKey.add("IN");
    s_selKey.add("IS");
    s_selKey.add("LIKE");
    s_selKey.add("NON_PERSISTENT");
    s_selKey.add("NOT");
    s_selKey.add("NULL");
    s_selKey.add("OR");
    s_selKey.add("PERSISTENT");
    s_selKey.add("TRUE");
  }

  static final long serialVersionUID = -2190710255706385000L;
}
