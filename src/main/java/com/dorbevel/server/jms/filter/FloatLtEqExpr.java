/*
 * Tests left <= right on float operands, with a null result when either is null. NaN on either
 * side gives false. eval reads values already computed for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatLtEqExpr extends BooleanExpression {
    FloatLtEqExpr(IFloatExpression leftOp, IFloatExpression rightOp) {
	super("(" + leftOp.toString() + " <= " + rightOp.toString() + ")",leftOp,rightOp);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	m_val  = false;
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else {
	    // The operands are held under the base class's type, so they are cast to read float
	    // values.
	    m_val = (((IFloatExpression)(m_leftExpr)).getFloatVal() <= 
		     ((IFloatExpression)(m_rightExpr)).getFloatVal());
	}
    }
    public boolean equals (Object expr) {
	if (expr instanceof FloatLtEqExpr) 
	    return (m_leftExpr.equals(((FloatLtEqExpr)expr).m_leftExpr) &&
		    m_rightExpr.equals(((FloatLtEqExpr)expr).m_rightExpr));
	return false;
    }

    /**
     * Operands are replaced by the Apply's results before the Apply sees this node.
     */
    public Object depthFirstApply(Apply app) throws GeneralException {
      m_leftExpr = (IFloatExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IFloatExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
