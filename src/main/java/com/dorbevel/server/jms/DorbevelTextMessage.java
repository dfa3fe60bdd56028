/*
 * Message whose body is a single String, possibly null: setText stores it while the message is
 * writable, getText returns it, and on the wire the body is one packWrite entry that is read back
 * with packRead.
 */
package com.dorbevel.server.jms;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public final class DorbevelTextMessage
extends DorbevelMessage
implements TextMessage
{

    DorbevelTextMessage()
        throws JMSException
    { 
        // Do nothing
    }

    DorbevelTextMessage(String data)
        throws JMSException
    { m_data = data; }

    // DorbevelMessage =================================================
    protected final void xmlBody(PrintWriter out)
    { 
        String pfx = "    ";
        out.println(pfx + "<textbody>");
        pp(out, m_data);
        out.println(pfx + "</textbody>");
    }

    protected final void writeBodyTo(DataOutput dout)
        throws IOException
    { 
        JMSUtils.packWrite(m_data, dout);
    }

    protected final void readBodyFrom(DataInput dinp)
        throws IOException
    {
        // The cast assumes the entry was written by writeBodyTo; a non-string entry throws
        // ClassCastException.
        m_data = (String)JMSUtils.packRead(dinp);
    }

    // TextMessage =====================================================
    synchronized public String getText()
        throws JMSException
    { return m_data; }

    synchronized public void setText(String data)
        throws JMSException
    { 
        assertWriteable();
        // assertWriteable runs first, so a read-only message keeps its text.
        m_data = data;
    }

    // Message =========================================================
    public void clearBody()
        throws JMSException
    {
        super.clearBody();
        m_data = null;
    }

    public int getTypeID()
    { return 6; }

    // Shared ==========================================================
    protected DorbevelMessage makeSelf()
        throws JMSException
    { return new DorbevelTextMessage(); }

    /**
     * Sharing the reference is enough because strings are immutable.
     */
    protected synchronized void cloneBody(DorbevelMessage ret)
        throws JMSException
    { ((DorbevelTextMessage)ret).m_data = m_data; }

    private String m_data = null;

    static final long serialVersionUID = 5605349677187803930L;

}
