/*
 * Computes left minus right for operands whose numeric types are resolved per message. The result
 * type comes from the wider operand and is stored through the typed setters of the base class.
 * Operands must be evaluated before this node for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DynamicSub extends DynamicExpression {
    DynamicSub(IDynamicExpression leftExpr, IDynamicExpression rightExpr) {
	super("(" + leftExpr.toString() + " - " + rightExpr.toString() + ")", leftExpr, rightExpr);
    }

    public void eval(Message m) throws QueryTypeException {
	m_null = false;
	// When either operand is null the result is null, and the type marker and previous value are
	// left untouched.
	if (m_leftExpr.isNull() || m_rightExpr.isNull()) m_null = true;
	else {
	    cur_type = -1;
	    // Example: float 2.5 minus int 1 matches no double, so the float branch gives
	    // setFloatVal(1.5f). Two ints 5 and 7 give setIntVal(-2), and int or long results wrap
	    // silently on overflow.
	    int l_type = m_leftExpr.getCurrentType();
	    int r_type = m_rightExpr.getCurrentType();
	    // subtract in the widest type of the two operands (6 double, 5 float, 4 long)
	    if (l_type == 6 || r_type == 6) 
		setDoubleVal(m_leftExpr.getDoubleVal() - m_rightExpr.getDoubleVal());
	    else if (l_type == 5 || r_type == 5)
		setFloatVal(m_leftExpr.getFloatVal() - m_rightExpr.getFloatVal());
	    else if (l_type == 4 || r_type == 4) 
		setLongVal(m_leftExpr.getLongVal() - m_rightExpr.getLongVal());
	    else setIntVal(m_leftExpr.getIntVal() - m_rightExpr.getIntVal());
	}

    }
    /**
     * Structural equality, so equal subtraction trees from different queries collapse into one
     * shared node.
     */
    public boolean equals (Object expr) {
	if (expr instanceof DynamicSub) 
	    return (m_leftExpr.equals(((DynamicSub)expr).m_leftExpr) &&
		    m_rightExpr.equals(((DynamicSub)expr).m_rightExpr));
	return false;
    }

    /**
     * Operands are rewritten to the nodes the Apply returns before this node is passed to it.
     */
    public Object depthFirstApply(Apply app) throws GeneralException  {
      m_leftExpr = (IDynamicExpression)m_leftExpr.depthFirstApply(app);
      m_rightExpr = (IDynamicExpression)m_rightExpr.depthFirstApply(app);
      return app.apply(this);
    }
}
