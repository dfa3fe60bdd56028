/*
 * Boolean node that is true when its left long operand is less than or equal to its right. It
 * relies on both operands having already been evaluated against the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongLtEqExpr
  extends BooleanExpression
{
  LongLtEqExpr(ILongExpression leftOp, ILongExpression rightOp)
  {
    super("(" + leftOp.toString() + " <= " + rightOp.toString() + ")", 
          leftOp, rightOp);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // A null operand makes the whole comparison null, so 7 <= null is neither true nor false.
    if ((m_leftExpr.isNull() == true) || (m_rightExpr.isNull() == true))
      m_null = true;
    else
      m_val = 
        ((ILongExpression) m_leftExpr).getLongVal() <= 
        ((ILongExpression) m_rightExpr).getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongLtEqExpr)
      return m_leftExpr.equals(((LongLtEqExpr)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongLtEqExpr)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * The operands are visited and reassigned before this node, so app.apply sees the rewritten
   * children.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = 
      (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = 
      (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }

}
