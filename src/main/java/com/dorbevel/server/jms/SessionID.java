/*
 * Identifies a JMS session either by a plain string id or by an XA transaction Xid, and turns it
 * into bytes and back for the wire. The public constructors and readFrom each set exactly one of
 * the two fields, and toString, hashCode and isXA read whichever one is set. Under the current
 * protocol writeTo emits a tagged form: byte 8, a flag, then either a UTF string or the format id
 * with packed global and branch ids. Under the older protocol only text is written. toBytes,
 * toSessionID and Java serialization all route through writeTo and readFrom.
 */
package com.dorbevel.server.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.transaction.xa.Xid;

import oracle.as.j2ee.transaction.tpc.NormalXid;

public final
class SessionID implements Serializable
{
  /**
   * Only readSessionID uses this, and it fills a field right away; toString and hashCode depend on
   * one field being non-null.
   */
  private SessionID()
  {
    m_sessionID = null;
    m_xid       = null;
  }

  public SessionID(String sessionID)
  {
    JMSUtils.checkNull("SessionID", "sessionID", sessionID);

    m_sessionID = sessionID;
    m_xid       = null;
  }

  public SessionID(Xid xid)
  {
    JMSUtils.checkNull("SessionID", "xid", xid);
    m_sessionID = null;
    // Any other Xid implementation is copied into NormalXid, so an id built here holds the same
    // Xid type as one rebuilt by readFrom.
    m_xid       =
      (xid instanceof NormalXid) ? xid : new NormalXid(xid);
  }

  @Override
public String toString()
  {
    return  
      (m_sessionID != null) ? m_sessionID.toString() : m_xid.toString();
  }

  // equal when both the session id and the xid are equal
  @Override
public boolean equals(Object o)
  {
    return (o instanceof SessionID) ? compareTo((SessionID) o) : false;
  }

  @Override
public int hashCode()
  {
    // Equal ids have the same field set, so hashing only that field agrees with equals.
    return
      (m_sessionID != null) ? m_sessionID.hashCode() : m_xid.hashCode();
  }

  private void writeObject(ObjectOutputStream oout) throws IOException
  {
    // Serialization writes the current-protocol tagged form instead of the default field layout;
    // readObject reads the same form back.
    writeTo((DataOutput) oout);
  }

  private void readObject(ObjectInputStream oinp)
    throws IOException, ClassNotFoundException
   {
     readFrom((DataInput) oinp);
   }

  public synchronized byte[] toBytes() throws IOException
  {
    ByteArrayOutputStream bout         = null;
    DataOutputStream      dout         = null;
    byte[]                buf          = null;

    try
    {
      bout = new ByteArrayOutputStream();
      dout = new DataOutputStream(bout);
      writeTo((DataOutput) dout);
      // Flushing before toByteArray makes sure every written byte is in the returned array.
      dout.flush();
      bout.flush();
      buf = bout.toByteArray();
    }
    finally
    {
      JMSUtils.closeIt(dout);
      JMSUtils.closeIt(bout);
    }

    return buf;
  }

  synchronized void writeTo(DataOutput dout) throws IOException
  {
    // Callers without a negotiated protocol get the current format.
    writeTo(-559038734, dout);
  }

  synchronized void writeTo(int protocol, DataOutput dout) throws IOException
  {
    // older protocol: session id or xid as plain text
    if (protocol == -559038735)
    {
      // An Xid keeps only its text here, so reading it back with the same protocol yields a string
      // id, and isXA then returns false.
      dout.writeUTF((m_sessionID != null) ? m_sessionID : m_xid.toString());
      return;
    }

    // Tag 8 is checked by readFrom. The flag is true for a string id; false means format id,
    // global id and branch qualifier follow.
    dout.writeByte(8);
    dout.writeBoolean(m_xid == null);
    if (m_xid == null)
      dout.writeUTF(m_sessionID);
    else
    {
      int fmt = m_xid.getFormatId();
      byte[] gid = m_xid.getGlobalTransactionId();
      byte[] bid = m_xid.getBranchQualifier();
      dout.writeInt(fmt);
      JMSUtils.packWrite(gid, dout);
      JMSUtils.packWrite(bid, dout);
    }
  }

  public static SessionID toSessionID(byte[] buf) throws IOException
  {
    ByteArrayInputStream  binp         = null;
    DataInputStream       dinp         = null;
    SessionID             id           = null;

    try
    {
      binp = new ByteArrayInputStream(buf);
      dinp = new DataInputStream(binp);
      id = readSessionID((DataInput) dinp);
    }
    finally
    {
      JMSUtils.closeIt(dinp);
      JMSUtils.closeIt(binp);
    }

    return id;
  }

  static SessionID readSessionID(DataInput dinp) throws IOException
  {
    return readSessionID(-559038734, dinp);
  }

  static SessionID readSessionID(int protocol, DataInput dinp) throws IOException
  {
    SessionID id = new SessionID();
    // The older protocol has no tag, so the text always becomes a string id.
    if (protocol == -559038735)
      id.m_sessionID = dinp.readUTF();
    else
      id.readFrom(dinp);
    return id;
  }

  private void readFrom(DataInput dinp) throws IOException
  {
    byte type = dinp.readByte();
    // A wrong tag is reported through JMSUtils.toIOException, with the tag value in the message
    // text.
    if (type != 8)
      JMSUtils.toIOException(
        JMSMessages.getMessage("J2EE JMS-02602", 
                               "readFrom", 
                               ("" + type), 
                               ""));
    else
    {
      boolean noXA = dinp.readBoolean();
      if (noXA)
      {
        m_sessionID = dinp.readUTF();
        m_xid       = null;
      }
      else
      {
        int fmt = dinp.readInt();
        byte[] gid = (byte[]) JMSUtils.packRead(dinp);
        byte[] bid = (byte[]) JMSUtils.packRead(dinp);
        m_sessionID = null;
        // Fields are read in writeTo's order (format, global, branch), but the NormalXid
        // constructor takes them as global, format, branch.
        m_xid       = new NormalXid(gid, fmt, bid);
      }
    }
  }

  public String sessionID()
  {
    return m_sessionID;
  }

  public Xid xid()
  {
    return m_xid;
  }

  public boolean isXA()
  {
    return (m_xid != null);
  }

  private boolean compareTo(SessionID id)
  {
    // Both fields take part, so a string id never equals an Xid id, even when their texts match.
    return
      JMSUtils.equals(m_sessionID, id.m_sessionID) &&
      JMSUtils.equals(m_xid, id.m_xid);
  }


  // instance variables
  private String m_sessionID = null;
  private Xid    m_xid       = null;

  // Serializable unique ID
  static final long serialVersionUID = -4926630026000811843L;
}
