/*
 * Divides one int operand expression by another inside a message filter, and the result is null
 * when either operand is null. eval uses the operands' already computed values, so those operands
 * must be evaluated first.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class IntegerDiv extends IntegerExpression
{
    IntegerDiv(IIntegerExpression leftExpr, IIntegerExpression rightExpr)
    {
        super( leftExpr.toString() + " / " + rightExpr.toString(),
	       leftExpr, rightExpr );
    }
    
    public void eval( Message m ) throws QueryTypeException
    {
        m_null = false;

        // A null operand sets only the null flag and leaves m_val unchanged.
        if( (m_leftExpr.isNull()) || (m_rightExpr.isNull()) )
        {
            m_null = true;
            return;
        }

        // Java int division truncates toward zero, so -7 / 2 gives -3. A zero divisor throws
        // ArithmeticException, which eval does not catch.
        m_val = m_leftExpr.getIntVal() / m_rightExpr.getIntVal();
    }
    
    public boolean equals( Object expr )
    {
        if( expr instanceof IntegerDiv )
        {
            return m_leftExpr.equals( ((IntegerDiv) expr).m_leftExpr ) &&
	            m_rightExpr.equals( ((IntegerDiv) expr).m_rightExpr );
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Rewrites the operands bottom-up. The visitor must return IIntegerExpression nodes, or the
     * cast throws.
     */
    public Object depthFirstApply( Apply app ) throws GeneralException
    {
        m_leftExpr = (IIntegerExpression) m_leftExpr.depthFirstApply( app );
        m_rightExpr = (IIntegerExpression) m_rightExpr.depthFirstApply( app );
        return app.apply( this );
    }
}
