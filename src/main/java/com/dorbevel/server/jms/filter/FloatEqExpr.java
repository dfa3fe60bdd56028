/*
 * Tests two float operands for equality and gives a null result when either is null. A NaN on
 * either side makes the result false.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatEqExpr extends BooleanExpression {
    FloatEqExpr(IFloatExpression leftOp, IFloatExpression rightOp) {
	super("(" + leftOp.toString() + " = " + rightOp.toString() + ")",leftOp,rightOp);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	m_val  = false;
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else {
	    // The operands are held under the more general type of the base class, so they are cast
	    // back to read float values.
	    m_val = (((IFloatExpression)m_leftExpr).getFloatVal() == 
		     ((IFloatExpression)m_rightExpr).getFloatVal());
	}
    }
    public boolean equals (Object expr) {
	if (expr instanceof FloatEqExpr) 
	    return (m_leftExpr.equals(((FloatEqExpr)expr).m_leftExpr) &&
		    m_rightExpr.equals(((FloatEqExpr)expr).m_rightExpr));
	return false;
    }

    /**
     * Children are replaced by the Apply's results first, so shared nodes are substituted
     * bottom-up.
     */
    public Object depthFirstApply(Apply app) throws GeneralException  {
      m_leftExpr = (IFloatExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IFloatExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
