/*
 * Evaluates a float less-than test inside a message filter and gives a three-valued result: null
 * when either operand is null, otherwise the comparison. eval does not evaluate its operands. It
 * reads their current null flags and values, so the operands' eval must already have run for the
 * same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatLtExpr extends BooleanExpression
{
    FloatLtExpr(IFloatExpression leftOp, IFloatExpression rightOp)
    {
        super( "(" + leftOp.toString() + " < " + rightOp.toString() + ")",
	       leftOp, rightOp );
    }
    
    public void eval( Message m ) throws QueryTypeException
    {
        // Both flags are reset on every call so nothing from the previous message carries over. A
        // null result also leaves the value false.
        m_null = false;
        m_val = false;
        
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }
        
        // If either side is NaN the result is false, as Java float comparison defines.
        m_val = (((IFloatExpression) m_leftExpr).getFloatVal() < ((IFloatExpression) m_rightExpr).getFloatVal());
    }
    
    /**
     * Two nodes are equal when both are FloatLtExpr with equal operands in the same order, so (a <
     * b) does not equal (b > a).
     */
    public boolean equals( Object expr )
    {
        if( expr instanceof FloatLtExpr )
        {
            return m_leftExpr.equals( ((FloatLtExpr) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((FloatLtExpr) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }
        
    /**
     * Rewriting is bottom-up. Each operand is replaced by the visitor's result, which must still
     * implement IFloatExpression or the cast fails. Only then is the visitor applied to this node.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IFloatExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IFloatExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
