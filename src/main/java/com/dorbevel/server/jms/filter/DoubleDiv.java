/*
 * Divides the left numeric child by the right one and renders as "left / right" without
 * parentheses. The children must already hold their values for the current message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class DoubleDiv extends DoubleExpression
{
  DoubleDiv(IDoubleExpression _leftExpr, IDoubleExpression _rightExpr)
  {
    super(_leftExpr.toString() + " / " + _rightExpr.toString(), _leftExpr, _rightExpr);
  }

  public void eval(Message m) throws QueryTypeException
  {
    // On a null result m_val keeps its previous value, so isNull must be checked first.
    m_null = false;

    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val =  m_leftExpr.getDoubleVal() / m_rightExpr.getDoubleVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof DoubleDiv)
      return m_leftExpr.equals(((DoubleDiv)expr).m_leftExpr) && m_rightExpr.equals(((DoubleDiv)expr).m_rightExpr);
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
