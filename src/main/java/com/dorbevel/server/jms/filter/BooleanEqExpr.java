/*
 * Tests two boolean children for equality and renders as "(left = right)". It reads the children's
 * stored results, so they must be evaluated on the same message first, and the visitor walk
 * handles children before this node.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class BooleanEqExpr extends BooleanExpression
{
  BooleanEqExpr(IBooleanExpression _leftOp, IBooleanExpression _rightOp)
  {
    super("(" + _leftOp.toString() + " = " + _rightOp.toString() + ")", _leftOp, _rightOp);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // Unlike AND, any unknown side makes the whole comparison unknown. For example, null = false
    // yields null rather than false.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = ((IBooleanExpression)m_leftExpr).getBooleanVal() == ((IBooleanExpression)m_rightExpr).getBooleanVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof BooleanEqExpr)
      return m_leftExpr.equals(((BooleanEqExpr)expr).m_leftExpr) && m_rightExpr.equals(((BooleanEqExpr)expr).m_rightExpr);
    else
      return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    m_leftExpr = (IBooleanExpression)m_leftExpr.depthFirstApply (app);
    m_rightExpr = (IBooleanExpression)m_rightExpr.depthFirstApply (app);
    return app.apply (this);
  }

}
