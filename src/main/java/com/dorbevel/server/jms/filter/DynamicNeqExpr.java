/*
 * Evaluates the "<>" comparison between two operands whose numeric types are only known per
 * message, and stores a boolean result and a null flag in inherited fields. eval reads the
 * operands' current values, so both operands must already have been evaluated for the same
 * message. The shared expression list guarantees this by listing children before their parents.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DynamicNeqExpr extends DynamicBooleanExpression {
    DynamicNeqExpr(IDynamicExpression leftOp, IDynamicExpression rightOp) {
	super("(" + leftOp.toString() + " <> " + rightOp.toString() + ")", leftOp, rightOp);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	m_val  = false;
	// Unknown operands give an unknown result. Here m_null is set and m_val stays false, so a null
	// operand can never make the comparison true.
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else {
	    // The comparison is done in the wider of the two runtime types. For example, int 3 against
	    // long 3L falls to the long branch, 3 != 3 is false, and m_val becomes false.
	    int l_type = m_leftExpr.getCurrentType();
	    int r_type = m_rightExpr.getCurrentType();
	    // compare in the widest type of the two operands (6 double, 5 float, 4 long)
	    if (l_type == 6 || r_type == 6) 
		m_val = m_leftExpr.getDoubleVal() != m_rightExpr.getDoubleVal();
	    else if (l_type == 5 || r_type == 5)
		m_val = m_leftExpr.getFloatVal() != m_rightExpr.getFloatVal();
	    else if (l_type == 4 || r_type == 4) 
		m_val = m_leftExpr.getLongVal() != m_rightExpr.getLongVal();
	    else m_val = m_leftExpr.getIntVal() != m_rightExpr.getIntVal();
	}

    }
    /**
     * Equality is structural: the same node class with pairwise equal operands. This lets the
     * shared list reuse one node for the same subexpression in different queries.
     */
    public boolean equals (Object expr) {
	if (expr instanceof DynamicNeqExpr) 
	    return (m_leftExpr.equals(((DynamicNeqExpr)expr).m_leftExpr) &&
		    m_rightExpr.equals(((DynamicNeqExpr)expr).m_rightExpr));
	return false;
    }

    /**
     * Each child is replaced by whatever the Apply returns, for example an equal node already
     * registered, before the Apply sees this node. The tree is therefore rewritten bottom-up.
     */
    public Object depthFirstApply(Apply app) throws GeneralException  {
      m_leftExpr = (IDynamicExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IDynamicExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
