/*
 * Long multiplication node whose result is null when either operand is null. It reads the
 * operands' current results.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongMult
  extends LongExpression
{
  LongMult(ILongExpression leftExpr, ILongExpression rightExpr)
  {
    super(leftExpr.toString() + " * " + rightExpr.toString(), 
          leftExpr, rightExpr);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    // On the null path m_val keeps whatever it held before, so it is meaningful only when isNull
    // is false.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else 
      m_val = m_leftExpr.getLongVal() * m_rightExpr.getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongMult)
      return m_leftExpr.equals(((LongMult)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongMult)expr).m_rightExpr);
    else
      return false;
  }

  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }


}
