/*
 * Tests two numeric children for inequality and renders as "(left <> right)". Their stored values
 * must already be evaluated for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleNeqExpr extends BooleanExpression
{
  DoubleNeqExpr(IDoubleExpression _leftOp, IDoubleExpression _rightOp)
  {
    super("(" + _leftOp.toString() + " <> " + _rightOp.toString() + ")", _leftOp, _rightOp);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // Either side unknown makes the result unknown. Because != is true whenever a NaN is involved,
    // NaN <> NaN evaluates to true.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = ((IDoubleExpression)m_leftExpr).getDoubleVal() != ((IDoubleExpression)m_rightExpr).getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleNeqExpr)
      return m_leftExpr.equals(((DoubleNeqExpr)expr).m_leftExpr) && m_rightExpr.equals(((DoubleNeqExpr)expr).m_rightExpr);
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
