/*
 * Leaf holding a fixed true or false: the value is set once at construction, eval leaves it
 * untouched, and the visitor is applied without any descent.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class BooleanConstant extends BooleanExpression
{
  BooleanConstant(boolean value)
  {
    super(value ? "true" : "false");
    m_val = value;
  }

  /**
   * There is nothing to read from the message, so m_val keeps its constructed value.
   */
  public void eval(Message m)
  {
  }

  public boolean equals(Object op)
  {
    if (op instanceof BooleanConstant)
      return m_val == ((BooleanConstant)op).m_val;
    else
      return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    return app.apply (this);
  }
}
