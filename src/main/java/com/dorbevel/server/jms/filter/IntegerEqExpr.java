package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/**
 * Evaluates an int equality test inside a message filter, giving null when either operand is null
 * and otherwise whether the values match. eval relies on the operands having been evaluated
 * already, since it only reads their null flags and values.
 */
class IntegerEqExpr extends BooleanExpression
{
    IntegerEqExpr(IIntegerExpression leftOp, IIntegerExpression rightOp)
    {
        super( "(" + leftOp.toString() + " = " + rightOp.toString() + ")",
	       leftOp, rightOp );
    }

    public void eval( Message m ) throws QueryTypeException
    {
        // Clearing both flags first keeps a null result's value false and stops earlier messages
        // from leaking in.
        m_null = false;
        m_val = false;
        
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }
        
        // The casts hold for operands supplied through the constructor, which accepts only
        // IIntegerExpression.
        m_val = (((IIntegerExpression) m_leftExpr).getIntVal() == ((IIntegerExpression) m_rightExpr).getIntVal());
    }

    /**
     * Order-sensitive structural equality: (a = b) does not equal (b = a).
     */
    public boolean equals( Object expr )
    {
        if( expr instanceof IntegerEqExpr )
        {
            return m_leftExpr.equals( ((IntegerEqExpr) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((IntegerEqExpr) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }
        
    /**
     * Each operand is replaced by the visitor's result, which must remain an IIntegerExpression,
     * and then the visitor is applied to this node.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IIntegerExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IIntegerExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
