/*
 * Boolean node that is true when its two long operands differ; its label uses the <> operator. It
 * reads results its operands already hold.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongNeqExpr
  extends BooleanExpression
{
  LongNeqExpr(ILongExpression leftOp, ILongExpression rightOp)
  {
    super("(" + leftOp.toString() + " <> " + rightOp.toString() + ")", 
          leftOp, rightOp);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // Null on either side gives null, so null <> 4 is unknown rather than true.
    if ((m_leftExpr.isNull() == true) || (m_rightExpr.isNull() == true))
      m_null = true;
    else
      m_val = 
        ((ILongExpression) m_leftExpr).getLongVal() != 
        ((ILongExpression) m_rightExpr).getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongNeqExpr)
      return m_leftExpr.equals(((LongNeqExpr)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongNeqExpr)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * The operands are rewritten and stored back before the Apply is given this node, so the
   * traversal is post-order.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = 
      (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = 
      (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }


}
