/*
 * Long subtraction node, left minus right, whose result is null when either operand is null.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongSub
  extends LongExpression
{
  LongSub(ILongExpression leftExpr, ILongExpression rightExpr)
  {
    super(leftExpr.toString() + " - " + rightExpr.toString(), 
          leftExpr, rightExpr);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    // When null, m_val is left as it was, so callers must check isNull before reading the value.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = m_leftExpr.getLongVal() - m_rightExpr.getLongVal();
  }
  
  public boolean equals(Object expr)
  {
    if (expr instanceof LongSub)
      return m_leftExpr.equals(((LongSub)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongSub)expr).m_rightExpr);
    else
      return false;
  }

  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }


}
