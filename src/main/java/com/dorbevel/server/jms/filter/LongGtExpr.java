/*
 * Boolean node that is true when its left long operand is strictly greater than its right. Like
 * the other comparison nodes, it reads the operands' stored results and does not evaluate them.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongGtExpr
  extends BooleanExpression
{
  LongGtExpr(ILongExpression leftOp, ILongExpression rightOp)
  {
    super("(" + leftOp.toString() + " > " + rightOp.toString() + ")", 
          leftOp, rightOp);
  }
  
  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // If either operand is null the result is null, not false, e.g. null > 3 is unknown.
    if ((m_leftExpr.isNull() == true) || (m_rightExpr.isNull() == true))
      m_null = true;
    else
      m_val = 
        ((ILongExpression) m_leftExpr).getLongVal() > 
        ((ILongExpression) m_rightExpr).getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongGtExpr)
      return m_leftExpr.equals(((LongGtExpr)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongGtExpr)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * Post-order traversal: both operands may be replaced by the Apply's return values before this
   * node is passed to it.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = 
      (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = 
      (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }

}
