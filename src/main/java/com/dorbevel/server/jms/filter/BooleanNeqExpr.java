/*
 * Tests two boolean children for inequality and renders as "(left <> right)". The children's
 * stored results must already be evaluated, and the visitor walk processes children before this
 * node.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class BooleanNeqExpr extends BooleanExpression
{
  BooleanNeqExpr(IBooleanExpression _leftOp, IBooleanExpression _rightOp)
  {
    super("(" + _leftOp.toString() + " <> " + _rightOp.toString() + ")", _leftOp, _rightOp);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // Either side unknown makes the result unknown. For example, true <> null yields null, not
    // true.
    if (m_leftExpr.isNull() || m_rightExpr.isNull())
      m_null = true;
    else
      m_val = ((IBooleanExpression)m_leftExpr).getBooleanVal() !=
              ((IBooleanExpression)m_rightExpr).getBooleanVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof BooleanNeqExpr)
      return m_leftExpr.equals(((BooleanNeqExpr)expr).m_leftExpr) && m_rightExpr.equals(((BooleanNeqExpr)expr).m_rightExpr);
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
