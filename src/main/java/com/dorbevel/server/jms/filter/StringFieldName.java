/*
 * Reads one message field through a FieldAccess and exposes it as a string node; equality goes by
 * field name, not by the accessor.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class StringFieldName extends StringExpression
{

    private String m_fieldName;
    private FieldAccess acc;

    StringFieldName(String name, FieldAccess acc)
    {
        super(name);
        m_fieldName = name;
        this.acc = acc;
    }

    public void eval(Message m)
    {
        m_null = false;
        String s = null;
        try
        {
            // A missing field and a value that is not a String both make the node null; for
            // example, the Long from Timestamp_fa does.
            Object o = acc.getValue(m);
            if (o instanceof String)
                s = (String)o;
        }
        catch (NoSuchFieldException nsfEx)
        {
            // ignore
        }

        // When null, m_val keeps the value from an earlier message, so callers must check isNull
        // first.
        if (s == null)
            m_null = true;
        else 
            m_val = s;
    }


    public boolean equals(Object op)
    {
        if (op instanceof StringFieldName)
            return m_fieldName.equals(((StringFieldName)op).m_fieldName);
        else
            return false;
    }

    public Object depthFirstApply(Apply app)
        throws GeneralException
    {
        return app.apply(this);
    }

}        // end StringFieldName
