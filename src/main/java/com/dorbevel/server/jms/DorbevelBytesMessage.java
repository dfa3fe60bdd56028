/*
 * Holds the body of a JMS bytes message in m_data and opens its streams only when needed. A write
 * opens a DataOutputStream over an empty byte buffer if none is open, a read opens a
 * DataInputStream over m_data if none is open, and getData copies the buffer back into m_data.
 * reset, fixate and xmlBody call getData so that m_data includes every write, and reset then drops
 * both streams so the next read starts at byte 0. Serialization and cloning use m_data alone, as
 * the stream fields are transient.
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

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
 * A bytes message keeps its body as one byte array in DataOutput form; writes append to an output
 * stream and reads walk an input stream over that array, as in DorbevelStreamMessage but with no
 * type tags.
 */
public final class DorbevelBytesMessage
extends DorbevelMessage
implements BytesMessage
{

    DorbevelBytesMessage()
        throws JMSException
    {
        // Do nothing
    }

    // DorbevelMessage =================================================
    protected final void xmlBody(PrintWriter out)
    {
        try {
            // Flushes pending writes so the dump shows every byte written so far.
            getData();
        } catch (Throwable ex) {
            // A failed flush is only logged; the dump then shows m_data as last copied.
            s_traceLogger.fine("xmlBody", ex);
        }
        xmlOctets(out, "bytesbody", m_data);
    }

    /**
     * Same layout as the stream body: a length prefix and the raw bytes.
     */
    protected final void writeBodyTo(DataOutput dout)
        throws IOException
    {
        // Only m_data is written, so bytes still in the output stream appear only if getData ran
        // before, as it does in fixate.
        dout.writeInt(m_data.length);
        dout.write(m_data);
    }

    protected final void readBodyFrom(DataInput dinp)
        throws IOException
    {
        int size = dinp.readInt();
        // A negative length is read as an empty body; otherwise readFully needs exactly size bytes
        // and throws EOFException if the input ends sooner.
        if (size < 0) {
            m_data = new byte[0];
        } else {
            m_data = new byte[size];
            dinp.readFully(m_data);
        }
    }

    // BytesMessage ====================================================
    synchronized public long getBodyLength()
        throws JMSException
    {
        assertReadable();
        // After reset m_data holds every byte written, so this is the full body length, not what
        // is left to read.
        return m_data.length;
    }

    synchronized public boolean readBoolean()
        throws JMSException
    {
        prepareForRead();
        try {
            // Each read takes the next bytes of one shared input stream, so values must be read in
            // the order and widths they were written: after writeInt(7), whose bytes are 00 00 00
            // 07, readShort gives 0 and a second readShort gives 7.
            return m_dinp.readBoolean();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readBoolean", ex);
        }
        return false;
    }

    synchronized public byte readByte()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readByte();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readByte", ex);
        }
        return 0;
    }

    synchronized public int readUnsignedByte()
        throws JMSException
    {
        prepareForRead();
        try {
            // Same byte as readByte, widened without sign: 0xFF gives 255 here and -1 from
            // readByte.
            return m_dinp.readUnsignedByte();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readUnsignedByte", ex);
        }
        return 0;
    }

    synchronized public short readShort()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readShort();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readShort", ex);
        }
        return 0;
    }

    synchronized public int readUnsignedShort()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readUnsignedShort();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readUnsignedShort", ex);
        }
        return 0;
    }

    synchronized public char readChar()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readChar();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readChar", ex);
        }
        return 0;
    }

    synchronized public int readInt()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readInt();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readInt", ex);
        }
        return 0;
    }

    synchronized public long readLong()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readLong();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readLong", ex);
        }
        return 0L;
    }

    synchronized public float readFloat()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readFloat();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readFloat", ex);
        }
        return 0.0F;
    }

    synchronized public double readDouble()
        throws JMSException
    {
        prepareForRead();
        try {
            return m_dinp.readDouble();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readDouble", ex);
        }
        return 0.0D;
    }

    synchronized public String readUTF()
        throws JMSException
    {
        prepareForRead();
        try {
            // Reads a two-byte length and then that many bytes of modified UTF-8, the form
            // writeUTF produces.
            return m_dinp.readUTF();
        } catch (Throwable ex) {
            JMSUtils.toJMSException("readUTF", ex);
        }
        return null;
    }

    synchronized public int readBytes(byte[] buf)
        throws JMSException
    {
        // Fills as much of buf as the remaining body allows.
        return readBytes(buf, buf.length);
    }

    /**
     * Reads up to len bytes; -1 once the body is used up, e.g. a 5-byte body read with len 4 gives
     * 4, then 1, then -1.
     */
    synchronized public int readBytes(byte[] buf, int len)
        throws JMSException
    {
        // Checked before the readable test, so a bad len throws IndexOutOfBoundsException even on
        // a message that cannot be read, and a null buf throws NullPointerException.
        if (len < 0 || len > buf.length) {
            throw new IndexOutOfBoundsException("readBytes(" + buf.length + "," + len + ")");
        }
        prepareForRead();
        // A zero len gives 0 without touching the stream, even when the body is used up.
        if (len == 0) {
            return 0;
        }
        return m_binp.read(buf, 0, len);
    }

    synchronized public void reset()
        throws JMSException
    {
        try {
            // Order matters: getData must copy the written bytes before resetStreams drops the
            // output buffer, or they would be lost; dropping the input stream makes reading
            // restart at the first byte.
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
        try {
            // Each write appends to the one output buffer opened by the first write; nothing
            // reaches m_data until getData runs.
            m_dout.writeBoolean(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeBoolean", ex);
        }
    }

    synchronized public void writeByte(byte v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeByte(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeByte", ex);
        }
    }

    synchronized public void writeShort(short v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeShort(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeShort", ex);
        }
    }

    synchronized public void writeChar(char v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeChar(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeChar", ex);
        }
    }

    synchronized public void writeInt(int v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeInt(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeInt", ex);
        }
    }

    synchronized public void writeLong(long v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeLong(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeLong", ex);
        }
    }

    synchronized public void writeFloat(float v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeFloat(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeFloat", ex);
        }
    }

    synchronized public void writeDouble(double v)
        throws JMSException
    {
        prepareForWrite();
        try {
            m_dout.writeDouble(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeDouble", ex);
        }
    }

    synchronized public void writeUTF(String v)
        throws JMSException
    {
        prepareForWrite();
        try {
            // DataOutputStream.writeUTF stores a two-byte length, so a string whose modified UTF-8
            // form exceeds 65535 bytes fails, and so does null.
            m_dout.writeUTF(v);
        } catch (Throwable ex) {
            JMSUtils.toJMSException("writeUTF", ex);
        }
    }

    synchronized public void writeBytes(byte[] v)
        throws JMSException
    {
        writeBytes(v, 0, v.length);
    }

    synchronized public void writeBytes(byte[] v,
                                        int off,
                                        int len)
        throws JMSException
    {
        prepareForWrite();
        try {
            // Only IOException is converted, so a null array or a bad off or len reaches the
            // caller as the runtime exception DataOutputStream.write throws.
            m_dout.write(v, off, len);
        } catch (IOException ex) {
            JMSUtils.toJMSException("writeBytes", ex);
        }
    }

    /**
     * Writes a wrapped primitive, String or byte[] as its own write method would; null is a
     * NullPointerException and any other type a MessageFormatException.
     */
    synchronized public void writeObject(Object v)
        throws JMSException
    {
        JMSUtils.checkNull("writeObject", "java.lang.Object", v);
        if (v instanceof Boolean) {
            writeBoolean(((Boolean)v).booleanValue());
        } else if (v instanceof Byte) {
            writeByte(((Byte)v).byteValue());
        } else if (v instanceof Short) {
            writeShort(((Short)v).shortValue());
        } else if (v instanceof Character) {
            writeChar(((Character)v).charValue());
        } else if (v instanceof Integer) {
            writeInt(((Integer)v).intValue());
        } else if (v instanceof Long) {
            writeLong(((Long)v).longValue());
        } else if (v instanceof Float) {
            writeFloat(((Float)v).floatValue());
        } else if (v instanceof Double) {
            writeDouble(((Double)v).doubleValue());
        } else if (v instanceof String) {
            writeUTF((String)v);
        } else if (v instanceof byte[]) {
            // Written without a length prefix, so a reader must know how many bytes to take.
            writeBytes((byte[])v);
        } else {
            JMSUtils.badFormat("writeObject", v);
        }
    }

    // Message =========================================================
    synchronized public void clearBody()
        throws JMSException
    {
        super.clearBody();
        // A fresh empty array and no open streams, so the next write starts a new buffer and the
        // next read sees nothing.
        m_data = new byte[0];
        resetStreams();
    }

    public int getTypeID()
    { return 1; }

    // Shared ==========================================================
    protected synchronized void fixate()
        throws IOException
    {
        super.fixate();
        // Runs after super.fixate and copies pending writes into m_data, which writeBodyTo and
        // cloneBody read.
        getData();
    }

    protected DorbevelMessage makeSelf()
        throws JMSException
    { return new DorbevelBytesMessage(); }

    /**
     * The clone shares the array; this class only ever replaces m_data and never writes into it.
     * Writes not yet copied by getData are not part of the clone.
     */
    protected synchronized void cloneBody(DorbevelMessage ret)
        throws JMSException
    { ((DorbevelBytesMessage)ret).m_data = m_data; }

    private void getData()
        throws IOException
    {
        // Only writes create m_dout, so a message that was never written keeps its m_data.
        if (m_dout != null) {
            // flush moves any bytes the data stream holds into m_bout; toByteArray then returns a
            // new array with everything written since the buffer was opened, so calling this again
            // is harmless.
            m_dout.flush();
            m_data = m_bout.toByteArray();
        }
    }

    private void resetStreams()
    {
        // Closing byte-array streams has no effect; setting the fields to null is what makes
        // prepareForRead and prepareForWrite open new streams.
        JMSUtils.closeIt(m_binp);
        m_binp = null;
        JMSUtils.closeIt(m_dinp);
        m_dinp = null;
        JMSUtils.closeIt(m_bout);
        m_bout = null;
        JMSUtils.closeIt(m_dout);
        m_dout = null;
    }

    private void prepareForRead()
        throws JMSException
    {
        assertReadable();
        // The stream stays open across reads, which is how the position carries from one read to
        // the next; an m_data replaced later is seen only after resetStreams.
        if (m_dinp == null) {
            m_binp = new ByteArrayInputStream(m_data);
            m_dinp = new DataInputStream(m_binp);
        }
    }

    private void prepareForWrite()
        throws JMSException
    {
        assertWriteable();
        // The new buffer starts empty, and getData later makes m_data exactly what it holds.
        if (m_dout == null) {
            m_bout = new ByteArrayOutputStream();
            m_dout = new DataOutputStream(m_bout);
        }
    }

    /**
     * Never null: every assignment gives an array, at least an empty one.
     */
    private byte[] m_data = new byte[0];

    private static final JMSTraceLogger s_traceLogger
        = new JMSTraceLogger(DorbevelBytesMessage.class);

    // Transient =======================================================
    private transient ByteArrayInputStream m_binp = null;
    /**
     * Read pair over m_data; null means no read has happened since creation, clearBody or reset.
     * Being transient, neither stream is serialized.
     */
    private transient DataInputStream m_dinp = null;
    /**
     * Write pair; null means nothing has been written since the streams were last dropped.
     */
    private transient ByteArrayOutputStream m_bout = null;
    private transient DataOutputStream m_dout = null;

    static final long serialVersionUID = -2340553620632520815L;

}
