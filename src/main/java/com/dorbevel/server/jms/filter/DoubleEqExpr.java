/*
 * Tests two numeric children for equality, producing a boolean, and renders as "(left = right)".
 * It reads the children's stored values, which must already be evaluated on the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleEqExpr extends BooleanExpression
{
  DoubleEqExpr(IDoubleExpression _leftOp, IDoubleExpression _rightOp)
  {
    super("(" + _leftOp.toString() + " = " + _rightOp.toString() + ")", _leftOp, _rightOp);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // Either operand unknown makes the result unknown. With NaN on either side the comparison is
    // false, not null.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = ((IDoubleExpression)m_leftExpr).getDoubleVal() == ((IDoubleExpression)m_rightExpr).getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleEqExpr)
      return m_leftExpr.equals(((DoubleEqExpr)expr).m_leftExpr) && m_rightExpr.equals(((DoubleEqExpr)expr).m_rightExpr);
    else
      return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    m_leftExpr = (IDoubleExpression)m_leftExpr.depthFirstApply (app);
    m_rightExpr = (IDoubleExpression)m_rightExpr.depthFirstApply (app);
    return app.apply (this);
  }

}
