/*
 * Numeric literal leaf whose text form comes from Double.toString. For example, 3 renders as
 * "3.0". eval does nothing, and the visitor is applied without descent.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

/** class representing Double literals
 *
 *  ctor: DoubleConstant - sets string rep.
 *
 */

class DoubleConstant extends DoubleExpression
{
  DoubleConstant(double value)
  {
    super(Double.toString(value));
    m_val = value;

  }

  public void eval(Message m)
  {
  }

  public boolean equals(Object op)
  {
    // Uses primitive ==, so two NaN constants never compare equal, while 0.0 and -0.0 do.
    if (op instanceof DoubleConstant)
      return m_val == ((DoubleConstant)op).m_val;
    else
      return false;
  }

  public Object depthFirstApply (Apply app) throws GeneralException
  {
    return app.apply (this);
  }

}
