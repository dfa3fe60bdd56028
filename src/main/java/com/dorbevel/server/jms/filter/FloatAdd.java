/*
 * Adds two float operands. The result is null when either operand is null. Operands must be
 * evaluated before this node for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatAdd extends FloatExpression {
    FloatAdd(IFloatExpression leftExpr, IFloatExpression rightExpr) {
	// Unlike the comparison nodes, the text has no parentheses, so "a + b" as an operand of
	// another node prints without grouping.
	super(leftExpr.toString() + " + " + rightExpr.toString(), leftExpr, rightExpr);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else
	    m_val = m_leftExpr.getFloatVal() + m_rightExpr.getFloatVal();
    }
    public boolean equals (Object expr) {
	if (expr instanceof FloatAdd) 
	    return (m_leftExpr.equals(((FloatAdd)expr).m_leftExpr) &&
		    m_rightExpr.equals(((FloatAdd)expr).m_rightExpr));
	return false;
    }

    /**
     * Operands are replaced by the nodes the Apply returns, then the Apply visits this node.
     */
    public Object depthFirstApply(Apply app) throws GeneralException  {
      m_leftExpr = (IFloatExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IFloatExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
