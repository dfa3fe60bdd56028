/*
 * Boolean negation node. Its single operand is stored as the left expression, and it reads that
 * operand's current result.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class NotExpression
  extends BooleanExpression
{
  NotExpression(IBooleanExpression expr)
  {
    super("(not " + expr.toString() + ")", expr);
  }

  public void eval(Message m)
    throws QueryTypeException
  {
    m_null = false;
    m_val = false;
    // Negating null gives null, so not(unknown) is still unknown rather than true.
    if (m_leftExpr.isNull() == true)
      m_null = true;
    else
      m_val = !((IBooleanExpression) m_leftExpr).getBooleanVal();
  }

  public boolean equals(Object expr)
  {
    if (expr instanceof NotExpression)
      return m_leftExpr.equals(((NotExpression) expr).m_leftExpr);
    else
      return false;
  }

  /**
   * The operand is rewritten and stored back before the Apply receives this node.
   */
  public Object depthFirstApply(Apply app) throws GeneralException {
    m_leftExpr = (IBooleanExpression) m_leftExpr.depthFirstApply(app);
    return app.apply(this);
  }

}
