/*
 * Adds two numeric children and renders as "left + right" without parentheses. Its eval reads the
 * children's stored values, so the children must be evaluated first.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleAdd extends DoubleExpression
{
  DoubleAdd(IDoubleExpression _leftExpr, IDoubleExpression _rightExpr)
  {
    super(_leftExpr.toString() + " + " + _rightExpr.toString(), _leftExpr, _rightExpr);
  }

  public void eval(Message m) throws QueryTypeException
  {
    // m_val is not reset here, so when the result is null it keeps the value from an earlier
    // message, and callers must check isNull before getDoubleVal.
    m_null = false;

    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val =  m_leftExpr.getDoubleVal() + m_rightExpr.getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleAdd)
      return m_leftExpr.equals(((DoubleAdd)expr).m_leftExpr) && m_rightExpr.equals(((DoubleAdd)expr).m_rightExpr);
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
