/*
 * Implements a JMS message whose typed properties live in a PropertyMap and whose standard headers
 * are plain fields, acting as the base for the bytes, map, object, stream and text variants that
 * override the body hooks (fixate, makeSelf, cloneBody, writeBodyTo, readBodyFrom, xmlBody,
 * getTypeID). writeTo emits a type id byte, the properties, the headers in a fixed order and then
 * the body. readMessage reads that byte, lets makeMe build an empty instance of the matching kind
 * and fills it through readFrom, so writeTo and readFrom must change together. toXML renders the
 * same state as indented XML for display. Server-side helpers track ids, order, size, delivery
 * count and paging, and the wrap methods build an object message around a failed message with its
 * headers copied into JMS_OC4J_ properties. Most instance methods synchronize on the message
 * itself.
 */
package com.dorbevel.server.jms;

import com.dorbevel.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

public class DorbevelMessage implements Serializable, Message {

  // methods called from subclasses or their friends

  DorbevelMessage () throws JMSException {
    // Runs after m_props is initialised and tags every new message with its kind under OC4J_TYPE.
    // It uses forceObjectProperty so no header-writeable check applies.
    forceObjectProperty(OC4J_TYPE, getType());
  }

  /**
   * fixate runs first so subclass body state is current before copying, and makeSelf supplies an
   * empty instance of the same concrete kind. Session and XA flag are shared, the consumer is
   * cleared, and the read-only, paged and size fields are not copied, so the clone starts
   * writeable and recomputes its size. Failures are passed to JMSUtils.toJMSException.
   */
  public final synchronized DorbevelMessage cloneMessage () throws JMSException {
    DorbevelMessage ret = null;
    try {
      fixate();
      ret = makeSelf();
      m_props.copyInto(ret.m_props);
      ret.m_jmsCorrelationID = m_jmsCorrelationID;
      ret.m_jmsDeliveryMode = m_jmsDeliveryMode;
      ret.m_jmsDestination = m_jmsDestination;
      ret.m_jmsExpiration = m_jmsExpiration;
      ret.m_jmsMessageID = m_jmsMessageID;
      ret.m_jmsPriority = m_jmsPriority;
      ret.m_jmsRedelivered = m_jmsRedelivered;
      ret.m_jmsReplyTo = m_jmsReplyTo;
      ret.m_jmsTimestamp = m_jmsTimestamp;
      ret.m_jmsType = m_jmsType;
      ret.m_noMsgID = m_noMsgID;
      ret.m_noTimestamp = m_noTimestamp;
      ret.m_order = m_order;
      ret.m_sess = m_sess;
      ret.m_inXA = m_inXA;
      ret.m_cons = null;
      cloneBody(ret);
    } catch ( Exception ex ) {
      JMSUtils.toJMSException("cloneMessage(" + this + ")", ex);
    }
    return ret;
  }

  protected void finalize() throws Throwable {
    m_sess = null;
    super.finalize();
  }

  /**
   * Prints the stored id even when m_noMsgID is set, e.g. "TextMessage[ID:42]", unlike
   * getJMSMessageID, which would report null.
   */
  public String toString () {
    return getJMSClass() + "[" + m_jmsMessageID + "]";
  }

  /**
   * The root element is named by getType, e.g. "<textmessage>", and holds header, properties and
   * body sections in that order. Both writers are closed in finally, even if a section throws.
   */
  synchronized String toXML () {
    StringWriter sw = null;
    PrintWriter out = null;
    try {
      String type = getType();
      sw = new StringWriter();
      out = new PrintWriter(sw);
      out.println("<" + type + ">");
      xmlHeaders(out);
      xmlProperties(out, "properties", m_props);
      xmlBody(out);
      out.println("</" + type + ">");
      out.flush();
      sw.flush();
      return sw.toString();
    } finally {
      JMSUtils.closeIt(out);
      JMSUtils.closeIt(sw);
    }
  }

  /**
   * The instanceof order matters: the first matching interface wins, and a message implementing
   * none of them yields "message". The result is both the OC4J_TYPE property value and the XML
   * root tag.
   */
  private String getType () {
    return ((this instanceof BytesMessage) ? "bytesmessage"
            : (this instanceof MapMessage) ? "mapmessage"
            : (this instanceof ObjectMessage) ? "objectmessage"
            : (this instanceof StreamMessage) ? "streammessage"
            : (this instanceof TextMessage) ? "textmessage"
            : "message");
  }

  /**
   * Same test order as getType, but returns the interface name used by toString.
   */
  private String getJMSClass () {
    return ((this instanceof BytesMessage) ? "BytesMessage"
            : (this instanceof MapMessage) ? "MapMessage"
            : (this instanceof ObjectMessage) ? "ObjectMessage"
            : (this instanceof StreamMessage) ? "StreamMessage"
            : (this instanceof TextMessage) ? "TextMessage"
            : "Message");
  }

  /**
   * Values go through the same id and timestamp suppression as the getters, so a hidden id shows
   * as folded null and a hidden timestamp as 0. The padded names line up the value attributes in a
   * column.
   */
  private void xmlHeaders (PrintWriter out) {
    String pfx = "    ";
    String delMode = JMSUtils.ppDelMode(m_jmsDeliveryMode);

    out.println(pfx + "<header>");
    pp(out, "JMSCorrelationID", ("" + JMSUtils.fold(m_jmsCorrelationID)));
    pp(out, "JMSDeliveryMode ", ("" + delMode));
    pp(out, "JMSDestination  ", ("" + m_jmsDestination));
    pp(out, "JMSExpiration   ", ("" + m_jmsExpiration));
    pp(out, "JMSMessageID    ", ("" + JMSUtils.fold((m_noMsgID) ? null : m_jmsMessageID)));
    pp(out, "JMSPriority     ", ("" + m_jmsPriority));
    pp(out, "JMSRedelivered  ", ("" + m_jmsRedelivered));
    pp(out, "JMSReplyTo      ", ("" + (Destination) m_jmsReplyTo));
    pp(out, "JMSTimestamp    ", ("" + ((m_noTimestamp) ? 0L : m_jmsTimestamp)));
    pp(out, "JMSType         ", ("" + JMSUtils.fold(m_jmsType)));
    out.println(pfx + "</header>");
  }

  /**
   * Null becomes an empty string. A byte array is turned into a String with the platform charset
   * and then URL-encoded, e.g. bytes "a b" become "a+b". Anything else uses its string form.
   */
  private static String encode (Object v) {
    return ((v == null) ? ""
            : (v instanceof byte[]) ? URLEncoder.encode(new String((byte[]) v))
            : ("" + v));
  }

  /**
   * Writes an unkeyed element named by the padded type, for subclasses listing body entries.
   */
  protected static void pp (PrintWriter out, Object v) {
    pp(out, pType(v), encode(v));
  }

  /**
   * The value is XML-escaped, so quotes and angle brackets in data cannot break the attribute.
   */
  private static void pp (PrintWriter out, String n, String v) {
    String pfx = "        ";
    out.println(pfx + "<" + n + " value=\"" + XMLUtils.encode(v) + "\"" + " />");
  }

  /**
   * Names are collected and sorted so output order does not depend on map iteration. Any failure
   * is only logged at fine level and the closing tag is still written, so the list may be partial.
   */
  protected static void xmlProperties (PrintWriter out, String tag, PropertyMap map) {
    String pfx = "    ";

    out.println(pfx + "<" + tag + ">");
    try {
      List l = new ArrayList();
      Enumeration e = map.getMapNames();
      while ( e.hasMoreElements() )
        l.add(e.nextElement());
      Object[] keys = l.toArray();
      Arrays.sort(keys);
      for ( int i = 0; i < keys.length; i++ ) {
        String k = (String) keys[i];
        Object v = map.getObject(k);
        xmlProperty(out, k, v);
      }
    } catch ( Throwable ex ) {
      s_traceLogger.fine("xmlProperties", ex);
    }
    out.println(pfx + "</" + tag + ">");
  }

  /**
   * The value is encoded twice: URL-encoded if it is bytes, then XML-escaped, while the key is
   * only XML-escaped.
   */
  private static void xmlProperty (PrintWriter out, String k, Object v) throws JMSException {
    String pfx = "        ";
    String type = pType(v);
    out.println(pfx + "<" + type + " key=\"" + XMLUtils.encode(k) + "\"" + " value=\"" + XMLUtils.encode(encode(v)) + "\"" + " />");
  }

  /**
   * Every name is padded to nine characters, the length of "bytearray", so elements align. Any
   * type not listed, including String, is reported as "string".
   */
  private static String pType (Object v) {
    return ((v == null) ? "null     "
            : (v instanceof Boolean) ? "boolean  "
            : (v instanceof Byte) ? "byte     "
            : (v instanceof byte[]) ? "bytearray"
            : (v instanceof Character) ? "char     "
            : (v instanceof Double) ? "double   "
            : (v instanceof Float) ? "float    "
            : (v instanceof Integer) ? "int      "
            : (v instanceof Long) ? "long     "
            : (v instanceof Short) ? "short    "
            : "string   ");
  }

  /**
   * The base message has no body, so nothing is written.
   */
  protected void xmlBody (PrintWriter out) {}

  /**
   * A null array reports size 0. The content line is written only for non-empty data, so an empty
   * body yields just the opening and closing octets tags.
   */
  protected static void xmlOctets (PrintWriter out, String name, byte[] data) {
    String pfx = "    ";
    out.println(pfx + "<" + name + ">");
    out.println(pfx + "    <octets size=\"" + ((data == null) ? 0 : data.length) + "\" >");
    if ( data != null && data.length > 0 )
      out.println(encode(data));
    out.println(pfx + "    </octets>");
    out.println(pfx + "</" + name + ">");
  }

  /**
   * fixate runs before default serialization so subclass body fields are current. Transient fields
   * (read-only flags, paging, session, XA flag, size) are not written and return at their
   * defaults.
   */
  private void writeObject (ObjectOutputStream out) throws IOException {
    fixate();
    out.defaultWriteObject();
  }

  // externalized methods

  public synchronized byte[] toBytes () throws IOException {
    // Byte-array form of writeTo, read back by toMessage.
    ByteArrayOutputStream bout = null;
    DataOutputStream dout = null;
    byte[] buf = null;
    try {
      bout = new ByteArrayOutputStream();
      dout = new DataOutputStream(bout);
      writeTo(dout);
      dout.flush();
      bout.flush();
      buf = bout.toByteArray();
    } finally {
      JMSUtils.closeIt(dout);
      JMSUtils.closeIt(bout);
    }
    return buf;
  }

  /**
   * The wire order here is the contract readFrom follows, except the leading type byte, which
   * readMessage consumes. Delivery mode and priority are narrowed to one byte, which is enough for
   * the JMS ranges (priority 0 to 9). The raw id and timestamp are written together with their
   * suppression flags, so the receiver restores both.
   */
  final synchronized void writeTo (DataOutput dout) throws IOException {
    fixate();
    dout.writeByte((byte) getTypeID());
    m_props.writeTo(dout);
    JMSUtils.packWrite(m_jmsCorrelationID, dout);
    dout.writeByte((byte) m_jmsDeliveryMode);
    JMSUtils.cuteWrite(m_jmsDestination, dout);
    dout.writeLong(m_jmsExpiration);
    JMSUtils.packWrite(m_jmsMessageID, dout);
    dout.writeByte((byte) m_jmsPriority);
    dout.writeBoolean(m_jmsRedelivered);
    JMSUtils.cuteWrite((Destination) m_jmsReplyTo, dout);
    dout.writeLong(m_jmsTimestamp);
    JMSUtils.packWrite(m_jmsType, dout);
    dout.writeBoolean(m_noMsgID);
    dout.writeBoolean(m_noTimestamp);
    dout.writeLong(m_order);
    // The consumer name travels on the wire even though cloneMessage clears it.
    JMSUtils.packWrite(m_cons, dout);
    writeBodyTo(dout);
  }

  /**
   * Subclasses append their body after the headers.
   */
  protected void writeBodyTo (DataOutput dout) throws IOException {}

  /**
   * A JMSException raised while decoding is converted through JMSUtils.toIOException. Both streams
   * are closed in finally.
   */
  public static DorbevelMessage toMessage (byte[] buf) throws IOException {
    ByteArrayInputStream binp = null;
    DataInputStream dinp = null;
    DorbevelMessage msg = null;

    try {
      binp = new ByteArrayInputStream(buf);
      dinp = new DataInputStream(binp);
      msg = readMessage(dinp);
    } catch ( JMSException ex ) {
      JMSUtils.toIOException("toMessage", ex);
    } finally {
      JMSUtils.closeIt(dinp);
      JMSUtils.closeIt(binp);
    }
    return msg;
  }

  static DorbevelMessage readMessage (DataInput dinp) throws IOException, JMSException {
    // The first byte is the type id written by writeTo. It selects the empty instance that
    // readFrom then fills.
    DorbevelMessage msg = makeMe(dinp.readByte());
    msg.readFrom(dinp);
    return msg;
  }

  // util

  // creates an empty message of the kind given by the type id written in writeTo
  static DorbevelMessage makeMe (int code) throws IOException, JMSException {
    // Each case must match the getTypeID of the class it builds; the base class returns 3. An
    // unrecognised code is reported through JMSUtils.toIOException.
    DorbevelMessage msg = null;
    switch ( code ) {
      case 1:
        msg = new DorbevelBytesMessage();
        break;
      case 2:
        msg = new DorbevelMapMessage();
        break;
      case 3:
        msg = new DorbevelMessage();
        break;
      case 4:
        msg = new DorbevelObjectMessage();
        break;
      case 5:
        msg = new DorbevelStreamMessage();
        break;
      case 6:
        msg = new DorbevelTextMessage();
        break;
      default:
        JMSUtils.toIOException(JMSMessages.getMessage("J2EE JMS-02602", "makeMe", "" + code, ""));
        break;
    }
    return msg;
  }

  /**
   * Mirrors writeTo field for field and in the same order. A change on one side without the other
   * shifts every later field.
   */
  private void readFrom (DataInput dinp) throws IOException {
    m_props.readFrom(dinp);
    m_jmsCorrelationID = (String) JMSUtils.packRead(dinp);
    m_jmsDeliveryMode = dinp.readByte();
    m_jmsDestination = JMSUtils.cuteRead(dinp);
    m_jmsExpiration = dinp.readLong();
    m_jmsMessageID = (String) JMSUtils.packRead(dinp);
    m_jmsPriority = (int) dinp.readByte();
    m_jmsRedelivered = dinp.readBoolean();
    m_jmsReplyTo = (Serializable) JMSUtils.cuteRead(dinp);
    m_jmsTimestamp = dinp.readLong();
    m_jmsType = (String) JMSUtils.packRead(dinp);
    m_noMsgID = dinp.readBoolean();
    m_noTimestamp = dinp.readBoolean();
    m_order = dinp.readLong();
    m_cons = (String) JMSUtils.packRead(dinp);
    readBodyFrom(dinp);
  }

  /**
   * Subclasses read back what their writeBodyTo wrote.
   */
  protected void readBodyFrom (DataInput dinp) throws IOException {}

  // methods called by client-side javax implementations

  public synchronized void acknowledge () throws JMSException {
    // A message with no session is reported as an error. One flagged by setInXA returns without
    // acknowledging. Otherwise the session's acknowledge is used.
    if ( m_sess == null )
      JMSUtils.toJMSException(JMSMessages.getMessage("J2EE JMS-01500", this));
    if ( m_inXA )
      return;
    m_sess.acknowledge();
  }

  public synchronized void clearBody () throws JMSException {
    // The base message has no body content, so clearing only returns it to write mode. pageOut
    // relies on this.
    setReadOnly(false);
  }

  public final synchronized void clearProperties () throws JMSException {
    // The clear comes first and OC4J_TYPE is re-added afterwards, so the kind tag survives.
    // Properties become writeable again.
    m_props.clear();
    forceObjectProperty(OC4J_TYPE, getType());
    setHdrReadOnly(false);
  }

  /**
   * Typed property getters leave conversion and missing-key handling to PropertyMap.
   */
  public final synchronized boolean getBooleanProperty (String key) throws JMSException {
    return m_props.getBoolean(key);
  }

  public final synchronized byte getByteProperty (String key) throws JMSException {
    return m_props.getByte(key);
  }

  public final synchronized double getDoubleProperty (String key) throws JMSException {
    return m_props.getDouble(key);
  }

  public final synchronized float getFloatProperty (String key) throws JMSException {
    return m_props.getFloat(key);
  }

  public final synchronized int getIntProperty (String key) throws JMSException {
    return m_props.getInt(key);
  }

  public final synchronized long getLongProperty (String key) throws JMSException {
    return m_props.getLong(key);
  }

  public final synchronized Object getObjectProperty (String key) throws JMSException {
    return m_props.getObject(key);
  }

  public final synchronized short getShortProperty (String key) throws JMSException {
    return m_props.getShort(key);
  }

  public final synchronized String getStringProperty (String key) throws JMSException {
    return m_props.getString(key);
  }

  public final synchronized String getJMSCorrelationID () throws JMSException {
    return m_jmsCorrelationID;
  }

  public final synchronized byte[] getJMSCorrelationIDAsBytes () throws JMSException {
    // Uses the platform default charset. setJMSCorrelationIDAsBytes decodes with the same default,
    // so a round trip stays consistent on one platform.
    return ((m_jmsCorrelationID == null) ? null : m_jmsCorrelationID.getBytes());
  }

  public final synchronized int getJMSDeliveryMode () throws JMSException {
    return m_jmsDeliveryMode;
  }

  public final synchronized Destination getJMSDestination () throws JMSException {
    return m_jmsDestination;
  }

  public final synchronized long getJMSExpiration () throws JMSException {
    return m_jmsExpiration;
  }

  public final synchronized String getJMSMessageID () throws JMSException {
    // A suppressed id is hidden here but still stored, serialized and visible to getID.
    return (m_noMsgID) ? null : m_jmsMessageID;
  }

  public final synchronized int getJMSPriority () throws JMSException {
    return m_jmsPriority;
  }

  public final synchronized boolean getJMSRedelivered () throws JMSException {
    return m_jmsRedelivered;
  }

  public final synchronized Destination getJMSReplyTo () throws JMSException {
    return (Destination) m_jmsReplyTo;
  }

  public final synchronized long getJMSTimestamp () throws JMSException {
    // A suppressed timestamp reads as 0, while getTimestamp still returns the stored value.
    return (m_noTimestamp) ? 0 : m_jmsTimestamp;
  }

  public final synchronized String getJMSType () throws JMSException {
    return m_jmsType;
  }

  public final synchronized void setBooleanProperty (String key, boolean val) throws JMSException {
    // Each typed setter boxes its value and goes through setObjectProperty, so every one is
    // subject to the header-writeable check.
    setObjectProperty(key, new Boolean(val));
  }

  public final synchronized void setByteProperty (String key, byte val) throws JMSException {
    setObjectProperty(key, new Byte(val));
  }

  public final synchronized void setDoubleProperty (String key, double val) throws JMSException {
    setObjectProperty(key, new Double(val));
  }

  public final synchronized void setFloatProperty (String key, float val) throws JMSException {
    setObjectProperty(key, new Float(val));
  }

  public final synchronized void setIntProperty (String key, int val) throws JMSException {
    setObjectProperty(key, new Integer(val));
  }

  public final synchronized void setLongProperty (String key, long val) throws JMSException {
    setObjectProperty(key, new Long(val));
  }

  public final synchronized void setObjectProperty (String key, Object val) throws JMSException {
    // Throws MessageNotWriteableException once properties have been made read-only.
    assertHdrWriteable();
    m_props.setObject(key, val);
  }

  public final synchronized void setShortProperty (String key, short val) throws JMSException {
    setObjectProperty(key, new Short(val));
  }

  public final synchronized void setStringProperty (String key, String val) throws JMSException {
    setObjectProperty(key, val);
  }

  public final synchronized void setJMSCorrelationID (String val) throws JMSException {
    // Header setters store directly. Only properties are guarded by m_isHdrReadOnly.
    m_jmsCorrelationID = val;
  }

  public final synchronized void setJMSCorrelationIDAsBytes (byte[] val) throws JMSException {
    m_jmsCorrelationID = ((val == null) ? null : new String(val));
  }

  public final synchronized void setJMSDeliveryMode (int val) throws JMSException {
    m_jmsDeliveryMode = val;
  }

  public final synchronized void setJMSDestination (Destination val) throws JMSException {
    m_jmsDestination = val;
  }

  public final synchronized void setJMSExpiration (long val) throws JMSException {
    m_jmsExpiration = val;
  }

  public final synchronized void setJMSMessageID (String val) throws JMSException {
    // An explicit id also clears the suppression flag, so the getter reports it.
    m_jmsMessageID = val;
    m_noMsgID = false;
  }

  public final synchronized void setJMSPriority (int val) throws JMSException {
    m_jmsPriority = val;
  }

  public final synchronized void setJMSRedelivered (boolean val) throws JMSException {
    m_jmsRedelivered = val;
  }

  public final synchronized void setJMSReplyTo (Destination val) throws JMSException {
    // The destination is checked first. A non-null value must also implement Serializable, or the
    // cast throws ClassCastException.
    DorbevelDestination.checkDestination(val);
    m_jmsReplyTo = (Serializable) val;
  }

  public final synchronized void setJMSTimestamp (long val) throws JMSException {
    // An explicit timestamp clears the suppression flag.
    m_jmsTimestamp = val;
    m_noTimestamp = false;
  }

  public final synchronized void setJMSType (String val) throws JMSException {
    m_jmsType = val;
  }

  public final synchronized Enumeration getPropertyNames () throws JMSException {
    return m_props.getMapNames();
  }

  public final synchronized boolean propertyExists (String key) throws JMSException {
    return m_props.itemExists(key);
  }

  public int getTypeID () {
    // Code 3 is the makeMe case for a plain message. Subclasses return their own code.
    return 3;
  }

  final synchronized void setID (String id, boolean noMsgID) {
    // Sets the id and its suppression flag together, whereas setJMSMessageID always clears the
    // flag.
    m_jmsMessageID = id;
    m_noMsgID = noMsgID;
  }

  final synchronized String getID () {
    // Returns the stored id whether or not it is suppressed.
    return m_jmsMessageID;
  }

  final synchronized void setOrder (long order) {
    m_order = order;
  }

  final synchronized long getOrder () {
    return m_order;
  }

  final synchronized void setTimestamp (long ms, boolean noTimestamp) {
    // Sets the timestamp and its suppression flag together, unlike setJMSTimestamp.
    m_jmsTimestamp = ms;
    m_noTimestamp = noTimestamp;
  }

  final synchronized long getTimestamp () {
    return m_jmsTimestamp;
  }

  final synchronized int getPriority () {
    return m_jmsPriority;
  }

  // Get the liveness of the message
  final synchronized long getExpiration () {
    return m_jmsExpiration;
  }

  final synchronized int getSize () {
    // The size is computed lazily and cached.
    computeSize();
    return m_size;
  }

  final synchronized void setSize (int size) {
    m_size = size;
  }

  final synchronized long getRcvTimestamp () {
    // Gives the time from send to receive, e.g. timestamp 1000 and JMSXRcvTimestamp 1500 give 500.
    // Without a Long receive stamp it measures to now. Errors are logged and give 0.
    long ret = 0;
    try {
      Object o = m_props.getObject("JMSXRcvTimestamp");
      if ( o != null && o instanceof Long ) {
        ret = ((Long) o).longValue() - m_jmsTimestamp;
      } else {
        ret = System.currentTimeMillis() - m_jmsTimestamp;
      }
    } catch ( Throwable ex ) {
      s_traceLogger.fine("getWaitTime", ex);
    }
    return ret;
  }

  final synchronized int getDeliveryCount () {
    // Defaults to 1 when the property is absent or not an Integer.
    int ret = 1;
    try {
      Object v = m_props.getObject("JMSXDeliveryCount");
      if ( v != null && v instanceof Integer )
        ret = ((Integer) v).intValue();
    } catch ( Throwable ex ) {
      s_traceLogger.fine("getDeliveryCount", ex);
    }
    return ret;
  }

  final synchronized void setDeliveryCount (int c) {
    try {
      // Writes through m_props directly, so it works even when properties are read-only. Failures
      // are only logged.
      m_props.setObject("JMSXDeliveryCount", new Integer(c));
    } catch ( Throwable ex ) {
      s_traceLogger.fine("setDeliveryCount", ex);
    }
  }

  /**
   * Called before cloning, serialization, writeTo and write so subclasses can bring body fields up
   * to date. The base does nothing.
   */
  protected synchronized void fixate () throws IOException {}

  /**
   * Subclasses must return their own type, or a clone loses its body kind.
   */
  protected DorbevelMessage makeSelf () throws JMSException {
    return new DorbevelMessage();
  }

  /**
   * Subclasses copy their body into ret. The base has none.
   */
  protected synchronized void cloneBody (DorbevelMessage ret) throws JMSException {}

  synchronized void pageOut () throws JMSException {
    // The flag is set before the body is cleared; pageIn later restores the body.
    m_isPaged = true;
    clearBody();
  }

  synchronized boolean isPaged () {
    return m_isPaged;
  }

  synchronized void pageIn (DorbevelMessage msg) throws JMSException {
    // The direction is reversed: msg is the source and cloneBody copies its body into this
    // message.
    m_isPaged = false;
    msg.cloneBody(this);
  }

  public final synchronized void write (OutputStream out, DataOutputStream dataOut) throws IOException {
    // fixate first so the body is current, then JMSUtils.write serializes to dataOut.
    fixate();
    JMSUtils.write(this, dataOut);
  }

  // methods called within this class or its descendents

  final synchronized void setReadOnly (boolean isReadOnly) {
    // True means the body is in read mode, false means write mode.
    m_isReadOnly = isReadOnly;
  }

  final synchronized void setHdrReadOnly (boolean isHdrReadOnly) {
    m_isHdrReadOnly = isHdrReadOnly;
  }

  final synchronized void assertReadable () throws MessageNotReadableException {
    // The body is readable only in read-only mode, so a message still being written throws here.
    if ( !m_isReadOnly )
      throw new MessageNotReadableException(JMSMessages.getMessage("J2EE JMS-01501", this));
  }

  /**
   * Throws once the body has been made read-only.
   */
  final synchronized void assertWriteable () throws MessageNotWriteableException {
    if ( m_isReadOnly )
      throw new MessageNotWriteableException(JMSMessages.getMessage("J2EE JMS-01502", this));
  }

  final synchronized void assertHdrWriteable () throws MessageNotWriteableException {
    if ( m_isHdrReadOnly )
      throw new MessageNotWriteableException(JMSMessages.getMessage("J2EE JMS-01503", this));
  }

  static synchronized boolean isJMSHeader (String k) {
    // Null is never a header. Being static synchronized, this locks on the class.
    return ((k != null) && s_hdrKey.contains(k));
  }

  final synchronized void forceObjectProperty (String key, Object val) throws JMSException {
    // Skips assertHdrWriteable, for values the server must set regardless of mode.
    m_props.setObject(key, val);
  }

  static synchronized Enumeration getJMSXPropertyNames () {
    // Enumerates the nine JMSX names registered in the static block.
    return s_jmsxProps.elements();
  }

  final synchronized void setSession (DorbevelSession sess) {
    m_sess = sess;
  }

  final synchronized String getConsumer () {
    return m_cons;
  }

  final synchronized void setConsumer (String cons) {
    m_cons = cons;
  }

  final synchronized void setInXA (boolean inXA) {
    m_inXA = inXA;
  }

  private void computeSize () {
    // A non-zero m_size is treated as cached. With COMPUTE_MSGSIZE off the size stays 0 unless
    // setSize was called. A failure leaves 0, so the next call tries again.
    if ( m_size != 0 || !COMPUTE_MSGSIZE )
      return;

    try {
      byte[] data = JMSUtils.toBytes(this);
      m_size = data.length;
    } catch ( Throwable ex ) {
      s_traceLogger.fine("computeSize", ex);
    }
  }

  static void copyExceptionHeaders (Message ret, Message src) throws JMSException {
    // The new message's correlation id is the source's message id, which links the two; it is null
    // when the source id is suppressed. Destination and reply-to are cleared, expiration 0 means
    // it never expires, and a fresh ID: is assigned.
    ret.setJMSCorrelationID(src.getJMSMessageID());
    ret.setJMSDeliveryMode(src.getJMSDeliveryMode());
    ret.setJMSPriority(src.getJMSPriority());
    ret.setJMSType(src.getJMSType());
    ret.setJMSDestination(null);
    ret.setJMSExpiration(0L);
    ret.setJMSMessageID("ID:" + JMSUtils.newID("Message"));
    ret.setJMSReplyTo(null);

    // keep the original headers as properties - order alphabetical
    ret.setStringProperty("JMS_OC4J_JMSCorrelationID", src.getJMSCorrelationID());
    ret.setIntProperty("JMS_OC4J_JMSDeliveryMode", src.getJMSDeliveryMode());
    ret.setStringProperty("JMS_OC4J_JMSDestination", "" + src.getJMSDestination());
    ret.setLongProperty("JMS_OC4J_JMSExpiration", src.getJMSExpiration());
    ret.setStringProperty("JMS_OC4J_JMSMessageID", src.getJMSMessageID());
    ret.setIntProperty("JMS_OC4J_JMSPriority", src.getJMSPriority());
    ret.setBooleanProperty("JMS_OC4J_JMSRedelivered", src.getJMSRedelivered());
    ret.setStringProperty("JMS_OC4J_JMSReplyTo", "" + src.getJMSReplyTo());
    ret.setLongProperty("JMS_OC4J_JMSTimestamp", src.getJMSTimestamp());
    ret.setStringProperty("JMS_OC4J_JMSType", src.getJMSType());
    // copy the other properties, prefixing the JMSX ones
    for ( Enumeration e = src.getPropertyNames(); e.hasMoreElements(); ) {
      String k = (String) e.nextElement();
      // Keys already bearing the prefix are skipped, so nesting never stacks prefixes, and
      // JMS_OC4J_Type is handled after the loop. JMSX keys gain the prefix, e.g. JMSXDeliveryCount
      // becomes JMS_OC4J_JMSXDeliveryCount.
      if ( JMSUtils.isNull(k) || k.startsWith(PFX) ) continue;
      Object v = src.getObjectProperty(k);
      if ( k.startsWith("JMSX") )
        k = PFX + k;
      ret.setObjectProperty(k, v);
    }
    // Overwrites the wrapper's own type tag with the source's, so it reports the original kind.
    ret.setStringProperty("JMS_OC4J_Type", src.getStringProperty("JMS_OC4J_Type"));
  }

  final synchronized DorbevelMessage wrapException (Map headers) throws JMSException {
    // Opens properties so JMSXState can be set on this message, which is then wrapped inside a new
    // object message. The headers map is applied last, so its entries override copied properties
    // with the same key.
    setHdrReadOnly(false);
    setIntProperty("JMSXState", RETAINED);
    DorbevelMessage nmsg = new DorbevelObjectMessage(this);
    nmsg.setIntProperty("JMSXState", RETAINED);
    copyExceptionHeaders(nmsg, this);
    setHeaders(nmsg, headers);
    return nmsg;
  }

  final synchronized void wrapExpired () throws JMSException {
    // Only marks the state; no wrapper message is built.
    setHdrReadOnly(false);
    setIntProperty("JMSXState", EXPIRED);
  }

  final synchronized DorbevelMessage wrapUndeliverable (String clientID, DorbevelMessageConsumer cons, List exList) throws JMSException {
    setHdrReadOnly(false);
    setIntProperty("JMSXState", RETAINED);
    DorbevelMessage nmsg = new DorbevelObjectMessage(this);
    nmsg.setIntProperty("JMSXState", RETAINED);
    copyExceptionHeaders(nmsg, this);
    if ( cons != null ) {
      // A named consumer is recorded by client id and name, otherwise by consumer id. NoLocal is
      // recorded only for topics.
      if ( !JMSUtils.isNull(cons.getName()) ) {
        nmsg.setStringProperty(OC4J_CLIENTID, JMSUtils.fold(clientID));
        nmsg.setStringProperty(OC4J_NAME, JMSUtils.fold(cons.getName()));
      } else {
        nmsg.setStringProperty(OC4J_CONSUMER, JMSUtils.fold(cons.getID()));
      }
      nmsg.setStringProperty(OC4J_SELECTOR, JMSUtils.fold(cons.getMessageSelector()));
      if ( (cons.getDestination()) instanceof Topic )
        nmsg.setBooleanProperty(OC4J_NOLOCAL, cons.isNoLocal());
    }
    if ( exList != null ) {
      // Exceptions are numbered from 0, e.g. JMS_OC4J_Exception_0 and JMS_OC4J_Exception_1.
      for ( int i = 0; i < exList.size(); i++ ) {
        nmsg.setStringProperty(OC4J_EXCEPTION + i, ((Throwable) exList.get(i)).toString());
      }
    }
    return nmsg;
  }

  final static void setHeaders (Message msg, Map headers) throws JMSException {
    // Each value goes to the typed setter for its wrapper, and other objects go through
    // setObjectProperty. Null values match no branch, because instanceof is false for null, so
    // they are skipped.
    for ( Iterator iter = headers.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry) iter.next();
      String key = (String) entry.getKey();
      Object value = entry.getValue();
      if ( value instanceof String ) {
        msg.setStringProperty(key, (String) value);
      } else if ( value instanceof Boolean ) {
        msg.setBooleanProperty(key, ((Boolean) value).booleanValue());
      } else if ( value instanceof Byte ) {
        msg.setByteProperty(key, ((Byte) value).byteValue());
      } else if ( value instanceof Double ) {
        msg.setDoubleProperty(key, ((Double) value).doubleValue());
      } else if ( value instanceof Float ) {
        msg.setFloatProperty(key, ((Float) value).floatValue());
      } else if ( value instanceof Integer ) {
        msg.setIntProperty(key, ((Integer) value).intValue());
      } else if ( value instanceof Long ) {
        msg.setLongProperty(key, ((Long) value).longValue());
      } else if ( value instanceof Short ) {
        msg.setShortProperty(key, ((Short) value).shortValue());
      } else if ( value instanceof Object ) {
        msg.setObjectProperty(key, value);
      }
    }
  }

  protected final static JMSServerProxy getProxy () {
    return JMSServerProxy.getProxy();
  }

  // data variables

  private final PropertyMap m_props = new PropertyMap(this, true);

  /**
   * Starts false, so a new body is writeable but not readable.
   */
  private transient boolean m_isReadOnly = false;
  private transient boolean m_isHdrReadOnly = false;

  private String m_jmsCorrelationID = null;
  /**
   * Defaults are persistent delivery and priority 4.
   */
  private int m_jmsDeliveryMode = DeliveryMode.PERSISTENT;
  private Destination m_jmsDestination = null;
  private long m_jmsExpiration = 0;
  private String m_jmsMessageID = null;
  private int m_jmsPriority = 4;
  private boolean m_jmsRedelivered = false;
  private Serializable m_jmsReplyTo = null;
  private long m_jmsTimestamp = 0;
  private String m_jmsType = null;
  /**
   * When true, the stored id is hidden from getJMSMessageID and XML but still serialized.
   */
  private boolean m_noMsgID = false;
  private boolean m_noTimestamp = false;
  /**
   * Server ordering value, carried on the wire and copied on clone.
   */
  private long m_order = 0;

  private transient boolean m_isPaged = false;
  /**
   * Transient, so a deserialized message has no session until setSession.
   */
  private transient DorbevelSession m_sess = null;
  private transient boolean m_inXA = false;
  /**
   * 0 means not yet computed; see computeSize.
   */
  private transient int m_size = 0;

  /**
   * Not transient, so it survives Java serialization and writeTo.
   */
  private String m_cons = null;

  // static initialization

  private static final JMSTraceLogger s_traceLogger = new JMSTraceLogger(DorbevelMessage.class);

  /**
   * The ten standard header names, used by isJMSHeader.
   */
  private static Set s_hdrKey = new HashSet();

  private static Vector s_jmsxProps = new Vector();

  /**
   * Set once in the static block from configuration.
   */
  private static final boolean COMPUTE_MSGSIZE;

  // constants
  public final static int WAITING = 1;
  /**
   * State values stored in JMSXState; wrapExpired sets EXPIRED and the wrap methods set RETAINED.
   */
  public final static int READY = 2;
  public final static int EXPIRED = 3;
  public final static int RETAINED = 4;

  /**
   * Prefix for server-specific properties, also used by copyExceptionHeaders to prefix JMSX keys.
   */
  private final static String PFX = "JMS_OC4J_";

  public final static String OC4J_CLIENTID = PFX + "ClientID";
  public final static String OC4J_CONSUMER = PFX + "Consumer";
  public final static String OC4J_EXCEPTION = PFX + "Exception_";
  public final static String OC4J_NAME = PFX + "Name";
  public final static String OC4J_NOLOCAL = PFX + "NoLocal";
  public final static String OC4J_SELECTOR = PFX + "Selector";
  public final static String OC4J_TYPE = PFX + "Type";

  /**
   * Changing this makes previously serialized messages fail to deserialize.
   */
  static final long serialVersionUID = 7606555498504780805L;

  static {
    s_hdrKey.add("JMSCorrelationID");
    s_hdrKey.add("JMSDeliveryMode");
    s_hdrKey.add("JMSDestination");
    s_hdrKey.add("JMSExpiration");
    s_hdrKey.add("JMSMessageID");
    s_hdrKey.add("JMSPriority");
    s_hdrKey.add("JMSRedelivered");
    s_hdrKey.add("JMSReplyTo");
    s_hdrKey.add("JMSTimestamp");
    s_hdrKey.add("JMSType");

    s_jmsxProps.addElement("JMSXAppID");
    s_jmsxProps.addElement("JMSXConsumerTXID");
    s_jmsxProps.addElement("JMSXDeliveryCount");
    s_jmsxProps.addElement("JMSXGroupID");
    s_jmsxProps.addElement("JMSXGroupSeq");
    s_jmsxProps.addElement("JMSXProducerTXID");
    s_jmsxProps.addElement("JMSXRcvTimestamp");
    s_jmsxProps.addElement("JMSXState");
    s_jmsxProps.addElement("JMSXUserID");

    // Read when the class first loads. A missing or non-Boolean value makes class initialisation
    // fail.
    COMPUTE_MSGSIZE = ((Boolean) getProxy().getPropertiesController().getConfigProperty("oc4j.jms.computeMsgsize")).booleanValue();
  }
} // end DorbevelMessage
