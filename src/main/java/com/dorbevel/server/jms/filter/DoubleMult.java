/*
 * Multiplies two numeric children and renders as "left * right" without parentheses. It reads
 * their stored values, so the children must be evaluated first.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleMult extends DoubleExpression
{
  DoubleMult(IDoubleExpression _leftExpr, IDoubleExpression _rightExpr)
  {
    super(_leftExpr.toString() + " * " + _rightExpr.toString(), _leftExpr, _rightExpr);
  }

  public void eval(Message m) throws QueryTypeException
  {
    // m_val is not reset, so on a null result it holds a value from a previous message, and isNull
    // must be checked before reading it.
    m_null = false;

    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val =  m_leftExpr.getDoubleVal() * m_rightExpr.getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleMult)
      return m_leftExpr.equals(((DoubleMult)expr).m_leftExpr) && m_rightExpr.equals(((DoubleMult)expr).m_rightExpr);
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
