/*
 * Stream message body: typed values are written one after another into an in-memory data stream
 * and, after reset, read back in the same order, with each read converting between compatible
 * types. Writes go through prepareForWrite and packWrite into m_bout; reset or fixate copies that
 * buffer into m_data, and reads parse m_data through a one-entry lookahead held in m_curr and
 * m_ok. A typed read takes the next entry with nextObject and marks it consumed with doOk only
 * after converting it, so a read that throws before doOk leaves the same entry for the next call.
 * readBytes can hand out one byte-array entry over several calls through m_tbuf.
 */
package com.dorbevel.server.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.StreamMessage;

public final class DorbevelStreamMessage
extends DorbevelMessage
implements StreamMessage
{

    DorbevelStreamMessage()
        throws JMSException
    { 
        // Do nothing
    }

    // DorbevelMessage =================================================
    protected final void xmlBody(PrintWriter out)
    { 
        // Resetting first flushes pending writes into m_data and rewinds reading to the first
        // entry, and it also makes the message read-only; a failed reset is only logged so the
        // dump still goes ahead.
        try {
            reset();
        } catch (Throwable ex) { 
            s_traceLogger.fine("xmlBody", ex);
        }
        String pfx = "    ";
        out.println(pfx + "<streambody>");
        try {
            // Entries are printed until readObject throws; a MessageEOFException marks the normal
            // end and is logged through throwing, while any other failure is logged at fine level.
            while (true) {
                pp(out, readObject());
            }
        } catch (MessageEOFException ex) { 
            s_traceLogger.throwing("xmlBody", ex);
        } catch (Throwable ex) { 
            s_traceLogger.fine("xmlBody", ex);
        }
        out.println(pfx + "</streambody>");
    }

    protected final void writeBodyTo(DataOutput dout)
        throws IOException
    { 
        // Length-prefixed copy of m_data as it stands; values written since the last getData still
        // sit in m_bout and are left out until reset or fixate copies them over.
        dout.writeInt(m_data.length);
        dout.write(m_data);
    }

    protected final void readBodyFrom(DataInput dinp)
        throws IOException
    {
        int size = dinp.readInt();
        // A negative length is taken as an empty body, and nothing more is read.
        if (size < 0) {
            m_data = new byte[0];
        } else { 
            m_data = readBody(dinp, size);
        }
    }

    private static byte[] readBody(DataInput dinp, int size)
        throws IOException
    {
        // Reading in chunks of at most 8192 bytes keeps a large declared size from allocating its
        // whole buffer before the data arrives; for size 20000 the loop reads 8192, 8192 and 3616
        // bytes. A size of 0 gives a zero-length chunk and skips the loop, and readFully throws
        // EOFException if the input ends early.
        byte[] chunk = new byte[Math.min(size, 8192)];
        ByteArrayOutputStream bout = new ByteArrayOutputStream(chunk.length);
        int left = size;
        while (left > 0) {
            int n = Math.min(left, chunk.length);
            dinp.readFully(chunk, 0, n);
            bout.write(chunk, 0, n);
            left -= n;
        }
        return bout.toByteArray();
    }

    // StreamMessage ===================================================
    synchronized public boolean readBoolean()
        throws JMSException
    {
        // Boolean.valueOf treats null and any string other than a case-insensitive "true" as
        // false, so a null entry reads as false.
        prepareForRead();
        boolean ret = false;
        Object v = nextObject();
        if (v instanceof Boolean) {
            ret = ((Boolean)v).booleanValue();
        } else if (v == null || (v instanceof String)) {
            ret = Boolean.valueOf((String)v).booleanValue();
        } else {
            JMSUtils.badFormat("readBoolean", v);
        }
        doOk();
        return ret;
    }

    synchronized public byte readByte()
        throws JMSException
    {
        prepareForRead();
        byte ret = (byte)0;
        Object v = nextObject();
        if (v instanceof Byte) {
            ret = ((Byte)v).byteValue();
        } else if (v == null || (v instanceof String)) {
            // String entries are parsed with Byte.valueOf, so "12" reads as 12, while "300" throws
            // NumberFormatException and leaves the entry unconsumed.
            ret = Byte.valueOf((String)v).byteValue();
        } else {
            JMSUtils.badFormat("readByte", v);
        }
        doOk();
        return ret;
    }

    synchronized public int readBytes(byte[] buf)
        throws JMSException
    {
        // While m_tbuf holds the rest of a byte-array entry, calls keep reading from it; the call
        // that finds it empty returns -1 and clears it, and only the call after that moves on. For
        // a 10-byte entry and a 4-byte buffer the calls return 4, 4, 2, then -1.
        prepareForRead(true);
        int ret = 0;
        if (m_tbuf != null) {
            ret = m_tbuf.read(buf, 0, buf.length);
            if (ret == -1) {
                JMSUtils.closeIt(m_tbuf);
                m_tbuf = null;
            }
        } else {
            Object v = nextObject();
            // A null entry returns -1; an empty array returns 0 without setting m_tbuf, so it is
            // consumed in one call.
            if (v == null) {
                ret = -1;
            } else if (!(v instanceof byte[])) {
                JMSUtils.badFormat("readBytes", v);
            }
            byte[] data = (byte[])v;
            if (data != null) {
                if (data.length == 0) {
                    ret = 0;
                } else {
                    m_tbuf = new ByteArrayInputStream(data);
                    ret = m_tbuf.read(buf, 0, buf.length);
                }
            }
            // The entry is marked consumed here even when its bytes are still pending in m_tbuf,
            // because later calls take the m_tbuf branch and never reach nextObject.
            doOk();
        }
        return ret;
    }

    synchronized public char readChar()
        throws JMSException
    {
        prepareForRead();
        char ret = (char)0;
        Object v = nextObject();
        // Chars have no string conversion: only a Character entry is accepted, and the checkNull
        // call rejects a null entry.
        JMSUtils.checkNull("readChar", "java.lang.Object", v);
        if (v instanceof Character) {
            ret = ((Character)v).charValue();
        } else { 
            JMSUtils.badFormat("readChar", v);
        }
        doOk();
        return ret;
    }

    synchronized public double readDouble()
        throws JMSException
    {
        prepareForRead();
        double ret = 0.0D;
        Object v = nextObject();
        // A Float entry widens to double, so a stored 1.5f reads as 1.5.
        if (v instanceof Float) {
            ret = (double)((Float)v).floatValue();
        } else if (v instanceof Double) {
            ret = ((Double)v).doubleValue();
        } else if (v == null || (v instanceof String)) {
            ret = Double.valueOf((String)v).doubleValue();
        } else {
            JMSUtils.badFormat("readDouble", v);
        }
        doOk();
        return ret;
    }

    synchronized public float readFloat()
        throws JMSException
    {
        prepareForRead();
        float ret = 0.0F;
        Object v = nextObject();
        if (v instanceof Float) {
            ret = ((Float)v).floatValue();
        } else if (v == null || (v instanceof String)) {
            ret = Float.valueOf((String)v).floatValue();
        } else {
            JMSUtils.badFormat("readFloat", v);
        }
        doOk();
        return ret;
    }

    synchronized public int readInt()
        throws JMSException
    {
        prepareForRead();
        int ret = 0;
        Object v = nextObject();
        // Only types that fit in an int without loss are widened here; a Long entry falls through
        // to badFormat.
        if (v instanceof Byte) {
            ret = (int)((Byte)v).byteValue();
        } else if (v instanceof Short) {
            ret = (int)((Short)v).shortValue();
        } else if (v instanceof Integer) {
            ret = ((Integer)v).intValue();
        } else if (v == null || (v instanceof String)) {
            ret = Integer.valueOf((String)v).intValue();
        } else {
            JMSUtils.badFormat("readInteger", v);
        }
        doOk();
        return ret;
    }

    synchronized public long readLong()
        throws JMSException
    {
        prepareForRead();
        long ret = 0L;
        Object v = nextObject();
        if (v instanceof Byte) {
            ret = (long)((Byte)v).byteValue();
        } else if (v instanceof Short) {
            ret = (long)((Short)v).shortValue();
        } else if (v instanceof Integer) {
            ret = (long)((Integer)v).intValue();
        } else if (v instanceof Long) {
            ret = ((Long)v).longValue();
        } else if (v == null || (v instanceof String)) {
            ret = Long.valueOf((String)v).longValue();
        } else {
            JMSUtils.badFormat("readLong", v);
        }
        doOk();
        return ret;
    }

    synchronized public Object readObject()
        throws JMSException
    {
        prepareForRead();
        // The entry is marked consumed before its type is checked, so an entry of an unexpected
        // type is skipped even though the call reports it.
        Object v = nextObject();
        doOk();
        if ((v == null)
            || (v instanceof Boolean)
            || (v instanceof Byte)
            || (v instanceof Character)
            || (v instanceof Double)
            || (v instanceof Float)
            || (v instanceof Integer)
            || (v instanceof Long)
            || (v instanceof Short)
            || (v instanceof String)
            || (v instanceof byte[])
        ) {
                // Knows SPEC.
        } else {
            JMSUtils.toJMSException(JMSMessages
                                    .getMessage("J2EE JMS-02000", this, v, 
                                                JMSUtils.getType(v)));
        }
        return v;
    }

    synchronized public short readShort()
        throws JMSException
    {
        prepareForRead();
        short ret = (short)0;
        Object v = nextObject();
        if (v instanceof Byte) {
            ret = (short)((Byte)v).byteValue();
        } else if (v instanceof Short) {
            ret = ((Short)v).shortValue();
        } else if (v == null || (v instanceof String)) {
            ret = Short.valueOf((String)v).shortValue();
        } else {
            JMSUtils.badFormat("readShort", v);
        }
        doOk();
        return ret;
    }

    synchronized public String readString()
        throws JMSException
    {
        prepareForRead();
        String ret = null;
        Object v = nextObject();
        // Every numeric, boolean and char entry converts through its toString, so an Integer 42
        // gives "42"; a null entry reads back as null, and only byte arrays are refused.
        if (v instanceof Boolean) {
            ret = ((Boolean)v).toString();
        } else if (v instanceof Byte) { 
            ret = ((Byte)v).toString();
        } else if (v instanceof Character) { 
            ret = ((Character)v).toString();
        } else if (v instanceof Double) { 
            ret = ((Double)v).toString();
        } else if (v instanceof Float) { 
            ret = ((Float)v).toString();
        } else if (v instanceof Integer) { 
            ret = ((Integer)v).toString();
        } else if (v instanceof Long) { 
            ret = ((Long)v).toString();
        } else if (v instanceof Short) { 
            ret = ((Short)v).toString();
        } else if (v == null || (v instanceof String)) { 
            ret = (String)v;
        } else {
            JMSUtils.badFormat("readString", v);
        }
        doOk();
        return ret;
    }

    synchronized public void reset()
        throws JMSException
    {
        try {
            // Order matters: getData must copy the write buffer before resetStreams closes and
            // drops it, or the pending values would be lost.
            getData();
            resetStreams();
            setReadOnly(true);
        } catch (Exception ex) { 
            JMSUtils.toJMSException("reset", ex);
        }
    }

    synchronized public void writeBoolean(boolean v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Boolean(v));
    }

    synchronized public void writeByte(byte v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Byte(v));
    }

    synchronized public void writeBytes(byte[] v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(JMSUtils.clone(v));
    }

    synchronized public void writeBytes(byte[] v,
                                        int off,
                                        int len)
        throws JMSException
    {
        prepareForWrite();
        packWrite(JMSUtils.clone(v, off, len));
    }

    synchronized public void writeChar(char v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Character(v));
    }

    synchronized public void writeDouble(double v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Double(v));
    }

    synchronized public void writeFloat(float v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Float(v));
    }

    synchronized public void writeInt(int v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Integer(v));
    }

    synchronized public void writeLong(long v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Long(v));
    }

    synchronized public void writeObject(Object v)
        throws JMSException
    {
        prepareForWrite();
        // Only the types readObject can return are accepted, matching its list; anything else goes
        // to badFormat without writing.
        if ((v == null)
            || (v instanceof Boolean)
            || (v instanceof Byte)
            || (v instanceof Character)
            || (v instanceof Double)
            || (v instanceof Float)
            || (v instanceof Integer)
            || (v instanceof Long)
            || (v instanceof Short)
            || (v instanceof String)
            || (v instanceof byte[])
        ) {
            packWrite(v);
        } else {
            JMSUtils.badFormat("writeObject", v);
        }
    }

    synchronized public void writeShort(short v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(new Short(v));
    }

    synchronized public void writeString(String v)
        throws JMSException
    {
        prepareForWrite();
        packWrite(v);
    }

    // Message =========================================================
    synchronized public void clearBody()
        throws JMSException
    {
        super.clearBody();
        // With the body emptied and the streams dropped, the next write starts a new buffer and
        // the next read starts on the empty body.
        m_data = new byte[0];
        resetStreams();
    }

    public int getTypeID()
    { return 5; }

    // Shared ==========================================================
    protected synchronized void fixate()
        throws IOException
    {
        // Copies pending writes into m_data so the body is complete; unlike reset, this leaves the
        // streams open and the read position alone.
        super.fixate();
        getData();
    }

    protected DorbevelMessage makeSelf()
        throws JMSException
    { return new DorbevelStreamMessage(); }

    /**
     * The array reference is shared; this works because every method here that sets m_data
     * replaces it and never changes it in place.
     */
    protected synchronized void cloneBody(DorbevelMessage ret)
        throws JMSException
    { ((DorbevelStreamMessage)ret).m_data = m_data; }

    private void getData()
        throws IOException
    { 
        // With no write stream nothing is pending, and m_data keeps whatever body it already
        // holds.
        if (m_dout != null) {
            m_dout.flush();
            m_bout.flush();
            m_data = m_bout.toByteArray();
        }
    }

    private void resetStreams()
    { 
        JMSUtils.closeIt(m_tbuf);
        m_tbuf = null;
        JMSUtils.closeIt(m_binp);
        m_binp = null;
        JMSUtils.closeIt(m_dinp);
        m_dinp = null;
        JMSUtils.closeIt(m_bout);
        m_bout = null;
        JMSUtils.closeIt(m_dout);
        m_dout = null;
        m_curr = null;
        // Clearing m_tbuf also ends any partial readBytes, and setting m_ok to true makes the next
        // read fetch a fresh entry.
        m_ok = true;
    }

    private void prepareForRead()
        throws JMSException
    { prepareForRead(false); }

    private void prepareForRead(boolean inReadBytes)
        throws JMSException
    { 
        assertReadable();
        // A typed read is refused while a byte-array entry is only partly read through readBytes;
        // readBytes itself passes true so it can continue that entry.
        if (m_tbuf != null && (! inReadBytes)) { 
            throw new MessageFormatException(JMSMessages
                                             .getMessage("J2EE JMS-02001",
                                                         this));
        }
        // The read stream is built lazily over m_data on the first read after construction, reset
        // or clearBody, which is why reading restarts from the first entry after those calls.
        if (m_dinp == null) { 
            try {
                m_binp = new ByteArrayInputStream(m_data);
                m_dinp = new DataInputStream(m_binp);
                m_curr = null;
                m_ok = true;
            } catch (Exception ex) { 
                JMSUtils.toJMSException(JMSMessages
                                        .getMessage("J2EE JMS-01100", this),
                                        ex);
            }
        }
    }

    private Object nextObject()
        throws JMSException
    { 
        try {
            // When m_ok is true the previous entry was consumed, so a new one is read; when it is
            // false the last entry read is returned again. Any decode or end-of-data failure is
            // handed to toJMSException.
            if (m_ok) {
                m_curr = JMSUtils.packRead(m_dinp);
                m_ok = false;
            }
        } catch (Throwable ex) { 
            JMSUtils.toJMSException("nextObject", ex);
        }
        return m_curr;
    }

    private void doOk()
    { 
        m_curr = null;
        m_ok = true;
    }

    private void prepareForWrite()
        throws JMSException
    { 
        assertWriteable();
        // The write buffer is created on the first write after construction or resetStreams, and
        // it keeps growing until getData copies it.
        if (m_dout == null) { 
            try {
                m_bout = new ByteArrayOutputStream();
                m_dout = new DataOutputStream(m_bout);
            } catch (Exception ex) { 
                JMSUtils.toJMSException(JMSMessages
                                        .getMessage("J2EE JMS-01102", this),
                                        ex);
            }
        }
    }

    private void packWrite(Object v)
        throws JMSException
    { 
        try {
            JMSUtils.packWrite(v, m_dout);
        } catch (Throwable ex) { 
            JMSUtils.toJMSException("packWrite", ex);
        }
    }

    private byte[] m_data = new byte[0];

    private static final JMSTraceLogger s_traceLogger
	= new JMSTraceLogger(DorbevelStreamMessage.class);

    // Transient =======================================================
    private transient ByteArrayInputStream m_tbuf = null;
    /**
     * These streams and the lookahead are transient, so a copy made by Java serialization carries
     * only m_data.
     */
    private transient ByteArrayInputStream m_binp = null;
    private transient DataInputStream m_dinp = null;
    private transient ByteArrayOutputStream m_bout = null;
    private transient DataOutputStream m_dout = null;
    /**
     * For example, readInt on a String entry "abc" throws from Integer.valueOf while m_ok is still
     * false, so a following readString returns "abc".
     */
    private transient Object m_curr = null;
    private transient boolean m_ok = true;

    static final long serialVersionUID = 659780676640167990L;

}
