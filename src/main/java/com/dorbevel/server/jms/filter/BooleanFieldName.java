package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/** Class representing boolean field names
 *
 *  member data: m_val    - boolean value
 *               m_fieldName - headerfield name of message to get boolean val from
 *
 *  ctor: BooleanFieldName - set field name
 *
 */

class BooleanFieldName extends BooleanExpression
{
    /**
     * Reads a message field through the supplied accessor and treats it as boolean.
     */
    private String m_fieldName;
    private FieldAccess acc;

    BooleanFieldName (String name, FieldAccess acc)
    {
        super (name);
        m_fieldName = name;
        this.acc = acc;
    }

    public void eval (Message m)
    {
        m_null = false;
        m_val = false;
        Boolean boolVal = null;

        try
        {
            Object fieldValue = this.acc.getValue(m);

            if (fieldValue instanceof Boolean)
                boolVal = (Boolean)fieldValue;
        }
        catch (NoSuchFieldException nsfEx)
        {
            // A missing field is unknown, not false.
            m_null = true;
        }

        if (boolVal == null)
            m_null = true;
        else
            m_val = boolVal.booleanValue();
    }

    /**
     * Equality depends only on the field name, not on the accessor.
     */
    public boolean equals(Object op)
    {
        if (op instanceof BooleanFieldName)
            return m_fieldName.equals(((BooleanFieldName)op).m_fieldName);
        else
            return false;
    }

    public Object depthFirstApply (Apply app) throws GeneralException
    {
        return app.apply (this);
    }
}
