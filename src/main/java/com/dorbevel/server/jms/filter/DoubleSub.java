/*
 * Subtracts one operand's double value from the other's, as a node of a message filter expression
 * tree.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleSub extends DoubleExpression {
    DoubleSub(IDoubleExpression leftExpr, IDoubleExpression rightExpr) {
	super(new StringBuffer().append(leftExpr.toString()).append(" - ").
		  append(rightExpr.toString()).toString(),
	      leftExpr, rightExpr);
    }
    
    // get the value of the expression
    public void eval(Message m) throws QueryTypeException {
	// Operands are not evaluated here: their null flag and value must already reflect the same
	// message, and either one being null makes this result null.
	m_null = false;
	if ((m_leftExpr.isNull() == false) && (m_rightExpr.isNull() == false))
	{
	    m_val = m_leftExpr.getDoubleVal() - m_rightExpr.getDoubleVal();
	}
	else
	    m_null = true;
    }


    public boolean equals(Object expr) {
	if (expr instanceof DoubleSub) {
	    return m_leftExpr.equals(((DoubleSub)expr).m_leftExpr) &&
		   m_rightExpr.equals(((DoubleSub)expr).m_rightExpr);
	} else
	    return false;
    }

    /**
     * Post-order: each operand subtree is rewritten by the visitor and replaced with what it
     * returns, then the visitor handles this node.
     */
    public Object depthFirstApply(Apply app) throws GeneralException {
	m_leftExpr = (IDoubleExpression)m_leftExpr.depthFirstApply(app);
	m_rightExpr = (IDoubleExpression)m_rightExpr.depthFirstApply(app);
	return app.apply(this);
    }

}
