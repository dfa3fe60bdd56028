/*
 * Boolean OR node using three-valued logic: a true operand decides the result even when the other
 * is null. It reads results its operands already hold.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class OrExpression
  extends BooleanExpression
{
  OrExpression(IBooleanExpression leftExpr, IBooleanExpression rightExpr)
  {
    super("(" + leftExpr.toString() + " or " + rightExpr.toString() + ")", 
          leftExpr, rightExpr);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // Trace: null or null gives null; null or true gives true; null or false gives null; with no
    // nulls, it is a plain OR.
    if (m_leftExpr.isNull() && m_rightExpr.isNull())
      m_null = true;
    else if (m_leftExpr.isNull())
    {
      // With the left side null, only a true right side gives a definite result; false falls back
      // to null.
      if (((IBooleanExpression) m_rightExpr).getBooleanVal())
        m_val = true;
      else
        m_null = true;
    }
    else if (m_rightExpr.isNull())
    {
      // Mirrors the case above with the roles swapped: the right side is null and the left
      // decides.
      if (((IBooleanExpression) m_leftExpr).getBooleanVal())
        m_val = true;
      else
        m_null = true;
    }
    else
      m_val = (((IBooleanExpression) m_leftExpr)).getBooleanVal() ||
               (((IBooleanExpression) m_rightExpr)).getBooleanVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof OrExpression)
      return m_leftExpr.equals(((OrExpression)expr).m_leftExpr) &&
             m_rightExpr.equals(((OrExpression)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * Both operands are rewritten before this node, so the Apply sees the replaced subtrees.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = (IBooleanExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = (IBooleanExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }


}
