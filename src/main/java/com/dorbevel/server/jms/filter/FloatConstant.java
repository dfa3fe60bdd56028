/*
 * A fixed float value. eval does nothing, so the node is never null. equals uses ==, so a NaN
 * constant matches nothing and 0.0f matches -0.0f.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class FloatConstant extends FloatExpression {
    FloatConstant(float c) {
	super(Float.toString(c));
	m_val = c;
    }
    public void eval(Message m) {}

    public boolean equals (Object op) {
	if (op instanceof FloatConstant) return m_val == ((FloatConstant)op).m_val;
	return false;
    } 

    public Object depthFirstApply(Apply app) throws GeneralException  {
      return app.apply(this);
    }

}
