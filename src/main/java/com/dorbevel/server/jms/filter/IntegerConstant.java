/*
 * Leaf node holding a fixed int, shown as its decimal text. It has no operands, so the visitor is
 * applied to it alone.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerConstant extends IntegerExpression
{
    IntegerConstant(int c)
    {
	super( Integer.toString(c) );
        m_val = c;
    }

    /**
     * There is nothing to compute, because the value was set at construction.
     */
    public void eval( Message m )
    {
    }

    /**
     * Equal only to another IntegerConstant with the same value, for example 5 and 5.
     */
    public boolean equals( Object op )
    {
        if( op instanceof IntegerConstant )
        {
            return (m_val == ((IntegerConstant) op).m_val);
        }
        else
        {
            return false;
        }
    }

    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        return app.apply( this );
    }
}
