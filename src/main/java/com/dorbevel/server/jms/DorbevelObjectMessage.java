/*
 * Implements an object message whose body is held only as bytes from JMSUtils.toBytes and turned
 * back into an object by JMSUtils.toSerializable on each getObject. The body travels as a
 * four-byte length followed by the bytes, with -1 marking an absent body, and a clone shares the
 * same byte array.
 */
package com.dorbevel.server.jms;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

public final class DorbevelObjectMessage 
  extends DorbevelMessage 
  implements ObjectMessage
{
  // ctors
  DorbevelObjectMessage() throws JMSException {super();}
  DorbevelObjectMessage(Serializable data) throws JMSException {
    super();
    try {
      m_data = JMSUtils.toBytes(data);
    } catch (Throwable ex) {
      JMSUtils.toJMSException("ctor", ex);
    }
  }
  
  // internal
  protected final void xmlBody(PrintWriter out) {
    xmlOctets(out, "objectbody", m_data);
  }
  
  protected final void writeBodyTo(DataOutput dout) throws IOException {
    if (m_data == null) {
      // -1 marks a null body so readBodyFrom can restore null; a 3-byte body writes 3 and then the
      // 3 bytes.
      dout.writeInt(-1);
    } else {
      dout.writeInt(m_data.length);
      dout.write(m_data);
    }
  }
  
  protected final void readBodyFrom(DataInput dinp) throws IOException {
    int size = dinp.readInt();
    // Any negative length, not only -1, reads back as a null body.
    if (size < 0) {
      m_data = null;
    } else {
      m_data = new byte[size];
      dinp.readFully(m_data);
    }
  }
  
  // api
  public synchronized Serializable getObject() throws JMSException {
    Serializable ret = null;
    try {
      // A missing body yields null instead of an error.
      if (m_data != null) ret = JMSUtils.toSerializable(m_data);
    } catch (Throwable ex) {
      JMSUtils.toJMSException("getObject", ex);
    }
    return ret;
  }
  
  public synchronized void setObject(Serializable data) throws JMSException {
    assertWriteable();
    try {
      m_data = JMSUtils.toBytes(data);
    } catch (Throwable ex) {
      JMSUtils.toJMSException("setObject", ex);
    }
  }
  
  public void clearBody() throws JMSException {
    super.clearBody();
    m_data = null;
  }
  
  // implementations
  public int getTypeID(){return 4;}
  protected DorbevelMessage makeSelf() throws JMSException {return new DorbevelObjectMessage();}
  /**
   * Assigns the same array reference, so the original and the clone share the body bytes.
   */
  protected synchronized void cloneBody(DorbevelMessage ret) throws JMSException {
    ((DorbevelObjectMessage)ret).m_data = m_data;
  }
  
  private byte[] m_data = null;
  
  // serialization
  static final long serialVersionUID = -7343860040327066945L;
}
