/*
 * Tests whether the left numeric child is at least the right one and renders as "(left >= right)".
 * The children's values must already be evaluated for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleGtEqExpr extends BooleanExpression
{
  DoubleGtEqExpr(IDoubleExpression _leftOp, IDoubleExpression _rightOp)
  {
    super("(" + _leftOp.toString() + " >= " + _rightOp.toString() + ")", _leftOp, _rightOp);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // Either side unknown gives an unknown result. A NaN operand gives false. For example, 2.0 >=
    // 2.0 is true.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = ((IDoubleExpression)m_leftExpr).getDoubleVal() >= ((IDoubleExpression)m_rightExpr).getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleGtEqExpr)
      return m_leftExpr.equals(((DoubleGtEqExpr)expr).m_leftExpr) && m_rightExpr.equals(((DoubleGtEqExpr)expr).m_rightExpr);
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
