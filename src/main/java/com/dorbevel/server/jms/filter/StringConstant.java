/*
 * String literal in a query: its value is fixed when it is built, and its text is that value in
 * single quotes.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class StringConstant extends StringExpression
{
    StringConstant(String c)
    {
        super("'" + c + "'");
        m_val = c;
    }

    /**
     * Nothing to do per message, since the value never depends on it.
     */
    public void eval(Message m)
    {
    }

    /**
     * Two literals are equal when their values match, whatever their text.
     */
    public boolean equals(Object op)
    {
        if (op instanceof StringConstant)
            return m_val.equals(((StringConstant)op).m_val);
        else
            return false;
    }

    public Object depthFirstApply(Apply app)
        throws GeneralException
    {
        return app.apply(this);
    }
}        // end StringConstant
