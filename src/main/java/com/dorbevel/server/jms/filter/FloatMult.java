/*
 * Multiplies two float operand expressions inside a message filter, and the result is null when
 * either operand is null. eval reads the operands' cached values without evaluating them, so the
 * operands must be evaluated first for the current message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatMult extends FloatExpression
{
    FloatMult(IFloatExpression leftExpr, IFloatExpression rightExpr)
    {
        super( leftExpr.toString() + " * " + rightExpr.toString(),
	       leftExpr, rightExpr );
    }

    public void eval( Message m ) throws QueryTypeException
    {
        m_null = false;

        // On a null operand only the null flag is set and m_val keeps its earlier value, so
        // readers must check isNull before getFloatVal.
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }
        
        // Float overflow gives infinity, and 0 times infinity gives NaN, under Java float
        // arithmetic.
        m_val = m_leftExpr.getFloatVal() * m_rightExpr.getFloatVal();
    }

    public boolean equals( Object expr )
    {
        if( expr instanceof FloatMult )
        {
            return m_leftExpr.equals( ((FloatMult) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((FloatMult) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }

    /**
     * Operands are rewritten before the visitor sees this node.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IFloatExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IFloatExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
