/*
 * Boolean AND node in the message-filter expression tree, combining the stored results of two
 * boolean children using three-valued logic in which a child may be null (unknown). eval reads
 * only the children's isNull and getBooleanVal and never calls their eval, so both children must
 * already have been evaluated against the same message. depthFirstApply visits the children before
 * this node, so a visitor can rewrite the tree bottom-up.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class AndExpression extends BooleanExpression
{
  AndExpression (IBooleanExpression _leftExpr, IBooleanExpression _rightExpr)
  {
    super("(" + _leftExpr.toString() + " and " + _rightExpr.toString() + ")", _leftExpr, _rightExpr);
  }

  public void eval(Message m) throws QueryTypeException
  {
    m_null = false;
    m_val = false;

    // A false side decides the result even when the other side is unknown. For example, null AND
    // false gives false with m_null cleared, while null AND true gives null.
    if (m_leftExpr.isNull() && m_rightExpr.isNull())
      m_null = true;
    else if (m_leftExpr.isNull())
    {
      if (((IBooleanExpression)m_rightExpr).getBooleanVal())
        m_null = true;
      else
        m_val = false;
    }
    else if (m_rightExpr.isNull())
    {
      if (((IBooleanExpression)m_leftExpr).getBooleanVal())
        m_null = true;
      else
        m_val = false;
    }
    else
      m_val = ((IBooleanExpression)m_leftExpr).getBooleanVal() && ((IBooleanExpression)m_rightExpr).getBooleanVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof AndExpression)
      return m_leftExpr.equals(((AndExpression)expr).m_leftExpr) && m_rightExpr.equals(((AndExpression)expr).m_rightExpr);
    else
      return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    // Each child is replaced by whatever the visitor returns, so the visitor must return an
    // IBooleanExpression for these nodes or the cast throws ClassCastException.
    m_leftExpr = (IBooleanExpression)m_leftExpr.depthFirstApply (app);
    m_rightExpr = (IBooleanExpression)m_rightExpr.depthFirstApply (app);
    return app.apply (this);
  }
}
