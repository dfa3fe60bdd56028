/*
 * Evaluates a float not-equal test inside a message filter and gives null when either operand is
 * null, otherwise the comparison. The operands must already be evaluated, because eval reads only
 * their current null flags and values.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatNeqExpr extends BooleanExpression
{
    FloatNeqExpr(IFloatExpression leftOp, IFloatExpression rightOp)
    {
        super( "(" + leftOp.toString() + " <> " + rightOp.toString() + ")",
	       leftOp, rightOp );
    }
    
    public void eval( Message m ) throws QueryTypeException
    {
        // Resetting both flags first means a null result always leaves the value false.
        m_null = false;
        m_val = false;
        
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }

        // Java float semantics apply here: NaN <> NaN is true, and -0.0f <> 0.0f is false because
        // the two compare equal.
        m_val = (((IFloatExpression) m_leftExpr).getFloatVal() != ((IFloatExpression) m_rightExpr).getFloatVal());
    }
    
    /**
     * Equality is structural and order-sensitive: (a <> b) does not equal (b <> a).
     */
    public boolean equals( Object expr )
    {
        if( expr instanceof FloatNeqExpr )
        {
            return m_leftExpr.equals( ((FloatNeqExpr) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((FloatNeqExpr) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }
        
    /**
     * Each operand is replaced by the visitor's result, which must still implement
     * IFloatExpression or the cast fails, and then the visitor is applied to this node.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IFloatExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IFloatExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
