/*
 * Tests whether the left operand is at least the right one, after converting both to the wider of
 * their run-time numeric types. The outcome goes into the inherited boolean result, and
 * depthFirstApply rewrites both subtrees before this node.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DynamicGtEqExpr extends DynamicBooleanExpression {


    DynamicGtEqExpr(IDynamicExpression leftOp, IDynamicExpression rightOp) {
        super(new StringBuffer().append("(").append(leftOp.toString()).
                          append(" >= ").append(rightOp.toString()).append(
			")").toString(), leftOp, rightOp);
    }


    public void eval(Message m) throws QueryTypeException {

	m_null = false;

	// Reset here, so that when either operand is null the result reads false alongside the null
	// flag.
	m_val = false;

        if ((m_leftExpr.isNull() == false) && (m_rightExpr.isNull() == false))
        {
	    // Example: long 5 against int 3 takes the long branch, and 5 >= 3 sets the result true;
	    // with a double NaN on either side the comparison is false.
	    int l_type = m_leftExpr.getCurrentType();
	    int r_type = m_rightExpr.getCurrentType();
	    // compare in the widest operand type: 6 double, 5 float, 4 long, otherwise int
	    if ((l_type == 6) ||
		(r_type == 6))
		m_val = (m_leftExpr.getDoubleVal() >= m_rightExpr.getDoubleVal());
	    else if ((l_type == 5) ||
		     (r_type == 5))
		m_val = (m_leftExpr.getFloatVal() >= m_rightExpr.getFloatVal());
	    else if ((l_type == 4) ||
		     (r_type == 4))
		m_val = (m_leftExpr.getLongVal() >= m_rightExpr.getLongVal());
	    else
		m_val = (m_leftExpr.getIntVal() >= m_rightExpr.getIntVal());
	}
        else
          m_null = true;
    }



    public boolean equals(Object expr) {
        if (expr instanceof DynamicGtEqExpr) {
            return m_leftExpr.equals(((DynamicGtEqExpr)expr).m_leftExpr)
                && m_rightExpr.equals(((DynamicGtEqExpr)expr).m_rightExpr);
        } else
            return false;
    }

    public Object depthFirstApply(Apply app) throws GeneralException {
        m_leftExpr = (IDynamicExpression)m_leftExpr.depthFirstApply(app);
        m_rightExpr = (IDynamicExpression)m_rightExpr.depthFirstApply(app);
        return app.apply(this);
    }

}
