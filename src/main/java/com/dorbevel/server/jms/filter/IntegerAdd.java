/*
 * Adds two int operand expressions inside a message filter, and the result is null when either
 * operand is null. eval reads the operands' values without recomputing them, so the operands must
 * already be evaluated for the current message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerAdd extends IntegerExpression
{
    IntegerAdd(IIntegerExpression leftExpr, IIntegerExpression rightExpr)
    {
        super( leftExpr.toString() + " + " + rightExpr.toString(),
               leftExpr, rightExpr );
    }

    public void eval( Message m ) throws QueryTypeException
    {
        m_null = false;

        // On a null operand only the flag is set and m_val keeps its old value, so isNull must be
        // checked before getIntVal.
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }
        
        // Java int addition wraps on overflow: 2147483647 + 1 yields -2147483648.
        m_val = m_leftExpr.getIntVal() + m_rightExpr.getIntVal();
    }

    public boolean equals( Object expr )
    {
        if( expr instanceof IntegerAdd )
        {
            return m_leftExpr.equals( ((IntegerAdd) expr).m_leftExpr ) &&
                    m_rightExpr.equals( ((IntegerAdd) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }

    /**
     * The operands are rewritten first, and each must still implement IIntegerExpression after the
     * visitor runs or the cast throws.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IIntegerExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IIntegerExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
