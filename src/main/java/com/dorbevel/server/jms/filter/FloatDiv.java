/*
 * Divides two float operands, with a null result when either is null. Division follows IEEE float
 * rules: 1/0 gives Infinity and 0/0 gives NaN, with no exception thrown.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatDiv extends FloatExpression {
    FloatDiv(IFloatExpression leftExpr, IFloatExpression rightExpr) {
	super(leftExpr.toString() + " / " + rightExpr.toString(), leftExpr, rightExpr);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else m_val = m_leftExpr.getFloatVal() / m_rightExpr.getFloatVal();
    }
    public boolean equals (Object expr) {
	if (expr instanceof FloatDiv) 
	    return (m_leftExpr.equals(((FloatDiv)expr).m_leftExpr) &&
		    m_rightExpr.equals(((FloatDiv)expr).m_rightExpr));
	return false;
    }

    /**
     * Children are rewritten to the Apply's results before this node is visited.
     */
    public Object depthFirstApply(Apply app) throws GeneralException  {
      m_leftExpr = (IFloatExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IFloatExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
