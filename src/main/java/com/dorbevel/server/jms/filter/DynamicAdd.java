/*
 * Adds two operands whose numeric type is only known at evaluation time, storing the sum in the
 * wider of their two types. It is a node of a message filter expression tree: depthFirstApply
 * visits both subtrees before this node, and eval expects both operands to already hold values for
 * the current message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DynamicAdd extends DynamicExpression {
    DynamicAdd(IDynamicExpression leftExpr, IDynamicExpression rightExpr) {
	super(new StringBuffer().append("(").append(leftExpr.toString()).append(" + ").
			  append(rightExpr.toString()).append(")").toString(),
		  leftExpr, rightExpr);
    }
    
    // get the value of the expression
    public void eval(Message m) throws QueryTypeException {
	if ((m_leftExpr.isNull() == false) && (m_rightExpr.isNull() == false)) {
	    m_null = false;
	    // Clearing the tag first means that if a getter below throws, the node is left with no
	    // usable type rather than the previous message's type. Example: int 3 plus long 4 takes
	    // the long branch, giving 7 with tag 4; with the DynamicExpression getters, a string or
	    // boolean operand makes the chosen getter throw QueryTypeException.
	    cur_type = -1;
	    int l_type = m_leftExpr.getCurrentType();
	    int r_type = m_rightExpr.getCurrentType();
	    // widest operand type wins: 6 double, 5 float, 4 long, otherwise int
	    if ((l_type == 6) ||
		(r_type == 6))
		setDoubleVal(m_leftExpr.getDoubleVal() + m_rightExpr.getDoubleVal());
	    else if ((l_type == 5) ||
		     (r_type == 5))
		setFloatVal(m_leftExpr.getFloatVal() + m_rightExpr.getFloatVal());
	    else if ((l_type == 4) ||
		     (r_type == 4))
		setLongVal(m_leftExpr.getLongVal() + m_rightExpr.getLongVal());
	    else
		setIntVal(m_leftExpr.getIntVal() + m_rightExpr.getIntVal());
	}
	else
	    m_null = true;
    }


    public boolean equals(Object expr) {
	if (expr instanceof DynamicAdd) {
	    return m_leftExpr.equals(((DynamicAdd)expr).m_leftExpr) &&
		   m_rightExpr.equals(((DynamicAdd)expr).m_rightExpr);
	} else
	    return false;
    }

    public Object depthFirstApply(Apply app) throws GeneralException {
	m_leftExpr = (IDynamicExpression)m_leftExpr.depthFirstApply(app);
	m_rightExpr = (IDynamicExpression)m_rightExpr.depthFirstApply(app);
	return app.apply(this);
    }
}
