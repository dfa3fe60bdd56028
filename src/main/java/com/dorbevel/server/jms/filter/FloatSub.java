/*
 * Subtracts one float operand expression from another inside a message filter, and the result is
 * null when either operand is null. eval uses the operands' cached values, so those operands must
 * be evaluated beforehand for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatSub extends FloatExpression
{
    FloatSub(IFloatExpression leftExpr, IFloatExpression rightExpr)
    {
        super( leftExpr.toString() + " - " + rightExpr.toString(),
	       leftExpr, rightExpr );
    }

    public void eval( Message m ) throws QueryTypeException
    {
        m_null = false;

        // A null operand sets only the null flag and m_val keeps its previous value, so isNull
        // must be consulted first.
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }
        
        // Infinity minus infinity gives NaN, and results round to float precision.
        m_val = m_leftExpr.getFloatVal() - m_rightExpr.getFloatVal();
    }

    public boolean equals( Object expr )
    {
        if( expr instanceof FloatSub )
        {
            return m_leftExpr.equals( ((FloatSub) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((FloatSub) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }

    /**
     * Rewrites the operands bottom-up, then applies the visitor to this node.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IFloatExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IFloatExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
