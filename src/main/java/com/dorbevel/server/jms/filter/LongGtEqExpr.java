/*
 * Boolean node that is true when its left long operand is greater than or equal to its right. eval
 * does not evaluate the operands itself; it reads the results they currently hold, so they must
 * already have been evaluated for the same message.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class LongGtEqExpr
  extends BooleanExpression
{
  LongGtEqExpr(ILongExpression leftOp, ILongExpression rightOp)
  {
    super("(" + leftOp.toString() + " >= " + rightOp.toString() + ")", 
          leftOp, rightOp);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // A null on either side gives a null result rather than false, e.g. 5 >= null is unknown.
    if ((m_leftExpr.isNull() == true) || (m_rightExpr.isNull() == true))
      m_null = true;
    else
      m_val = 
        ((ILongExpression) m_leftExpr).getLongVal() >= 
        ((ILongExpression) m_rightExpr).getLongVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof LongGtEqExpr)
      return m_leftExpr.equals(((LongGtEqExpr)expr).m_leftExpr) &&
             m_rightExpr.equals(((LongGtEqExpr)expr).m_rightExpr);
    else
      return false;
  }

  /**
   * The children are rewritten first and the returned nodes are stored back, so an Apply can
   * replace a subtree before it sees this node.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = 
      (ILongExpression) m_leftExpr.depthFirstApply(app);
    m_rightExpr = 
      (ILongExpression) m_rightExpr.depthFirstApply(app);
    return app.apply(this);
  }

}
