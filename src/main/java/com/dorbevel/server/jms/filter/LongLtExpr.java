/*
 * Boolean node that is true when its left long operand is strictly less than its right. It reads
 * the results already held by its operands.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongLtExpr
  extends BooleanExpression
{
  LongLtExpr(ILongExpression leftOp, ILongExpression rightOp)
  {
    super("(" + leftOp.toString() + " < " + rightOp.toString() + ")", 
          leftOp, rightOp);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // A null on either side yields null instead of false, e.g. null < 10 stays unknown.
    if ((m_leftExpr.isNull() == true) || (m_rightExpr.isNull() == true))
      m_null = true;
    else
      m_val = 
        ((ILongExpression) m_leftExpr).getLongVal() < 
        ((ILongExpression) m_rightExpr).getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongLtExpr)
      return m_leftExpr.equals(((LongLtExpr)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongLtExpr)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * Children first, then this node: the Apply's results replace the stored operands, so later
   * evaluation uses them.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = 
      (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = 
      (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }

}
