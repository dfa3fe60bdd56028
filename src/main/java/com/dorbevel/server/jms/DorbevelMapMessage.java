/*
 * Implements a JMS map message whose body is a PropertyMap owned by the message. Each typed getter
 * and setter forwards to that map while holding the message's monitor, and every setter first
 * calls assertWriteable, so a message marked read-only rejects the write before the map changes.
 * The body is written and read in PropertyMap's own format and rendered to XML as a "mapbody"
 * element. Copying a message takes two steps: makeSelf creates an empty instance, then cloneBody
 * fills its map.
 */
package com.dorbevel.server.jms;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public final class DorbevelMapMessage
  extends DorbevelMessage
  implements MapMessage
{
  /*
  ** overrides.
  */

  protected final void xmlBody(PrintWriter pw)
  {
    // Renders the body entries through the inherited xmlProperties under the element name
    // "mapbody".
    xmlProperties(pw, "mapbody", m_data);
  }

  protected final void writeBodyTo(DataOutput dout)
    throws IOException
  {
    // The wire format of the body is entirely PropertyMap's, and readBodyFrom reads it back
    // through the same class, so these two methods must stay paired.
    m_data.writeTo(dout);
  }

  protected final void readBodyFrom(DataInput din)
    throws IOException
  {
    m_data.readFrom(din);
  }

  /*
  ** api methods.
  */

  // gets.
  public synchronized boolean getBoolean(String s)
    throws JMSException
  {
    // Type conversion and the result for a missing name are decided by PropertyMap, not here.
    return m_data.getBoolean(s);
  }

  public synchronized byte getByte(String s)
    throws JMSException
  {
    return m_data.getByte(s);
  }

  public synchronized byte[] getBytes(String s)
    throws JMSException
  {
    return m_data.getBytes(s);
  }

  public synchronized char getChar(String s)
    throws JMSException
  {
    return m_data.getChar(s);
  }

  public synchronized double getDouble(String s)
    throws JMSException
  {
    return m_data.getDouble(s);
  }

  public synchronized float getFloat(String s)
    throws JMSException
  {
    return m_data.getFloat(s);
  }

  public synchronized int getInt(String s)
    throws JMSException
  {
    return m_data.getInt(s);
  }

  public synchronized long getLong(String s)
    throws JMSException
  {
    return m_data.getLong(s);
  }

  public synchronized Object getObject(String s)
    throws JMSException
  {
    return m_data.getObject(s);
  }

  public synchronized short getShort(String s)
    throws JMSException
  {
    return m_data.getShort(s);
  }

  public synchronized String getString(String s)
    throws JMSException
  {
    return m_data.getString(s);
  }

  public synchronized Enumeration getMapNames()
    throws JMSException
  {
    return m_data.getMapNames();
  }

  public synchronized boolean itemExists(String s)
    throws JMSException
  {
    return m_data.itemExists(s);
  }

  // sets.
  public synchronized void setBoolean(String s, boolean val)
    throws JMSException
  {
    // The writeable check runs before the map is touched, so a rejected call leaves the body
    // unchanged; setters on a browsed message, which is marked read-only, fail here.
    assertWriteable();
    m_data.setBoolean(s, val);
  }

  public synchronized void setByte(String s, byte val)
    throws JMSException
  {
    assertWriteable();
    m_data.setByte(s, val);
  }

  public synchronized void setBytes(String s, byte[] val)
    throws JMSException
  {
    assertWriteable();
    m_data.setBytes(s, val);
  }

  public synchronized void setBytes(String s, byte[] val, int off, int len)
    throws JMSException
  {
    assertWriteable();
    // Range checking of off and len against the array is left to PropertyMap.
    m_data.setBytes(s, val, off, len);
  }

  public synchronized void setChar(String s, char val)
    throws JMSException
  {
    assertWriteable();
    m_data.setChar(s, val);
  }

  public synchronized void setDouble(String s, double val)
    throws JMSException
  {
    assertWriteable();
    m_data.setDouble(s, val);
  }

  public synchronized void setFloat(String s, float val)
    throws JMSException
  {
    assertWriteable();
    m_data.setFloat(s, val);
  }

  public synchronized void setInt(String s, int val)
    throws JMSException
  {
    assertWriteable();
    m_data.setInt(s, val);
  }

  public synchronized void setLong(String s, long val)
    throws JMSException
  {
    assertWriteable();
    m_data.setLong(s, val);
  }

  public synchronized void setObject(String s, Object val)
    throws JMSException
  {
    assertWriteable();
    m_data.setObject(s, val);
  }

  public synchronized void setShort(String s, short val)
    throws JMSException
  {
    assertWriteable();
    m_data.setShort(s, val);
  }

  public synchronized void setString(String s, String val)
    throws JMSException
  {
    assertWriteable();
    m_data.setString(s, val);
  }

  // body.
  public synchronized void clearBody()
    throws JMSException
  {
    // The inherited clear runs first, then the map is emptied; this method itself does not call
    // assertWriteable.
    super.clearBody();
    m_data.clear();
  }

  public int getTypeID()
  {
    // Returns a fixed type code of 2 for this message class.
    return 2;
  }

  /*
  ** implementation.
  */

  DorbevelMapMessage()
    throws JMSException
  {
  }

  protected DorbevelMessage makeSelf()
    throws JMSException
  {
    // Returns an empty map message that cloneBody then fills; the no-argument constructor leaves
    // the body empty.
    return new DorbevelMapMessage();
  }

  protected synchronized void cloneBody(DorbevelMessage message)
    throws JMSException
  {
    // Copies this map into the target's map. The cast expects the target to be a
    // DorbevelMapMessage, as makeSelf creates, and only this message's monitor is held.
    m_data.copyInto(((DorbevelMapMessage) message).m_data);
  }

  /*
  ** data.
  */

  private final PropertyMap m_data = new PropertyMap(this, false);

  /*
  ** serialization.
  */

  static final long serialVersionUID = -7717377874103668554L;
}
