/*
 * Shared base for expression nodes whose result is a double. It holds up to two numeric children,
 * which are null for leaves, and the numeric result that eval writes.
 */
package com.dorbevel.server.jms.filter;

/** User Interface for representing Double expressions
 *
 *  methods: getDoubleVal - returns double value of expression
 */

abstract class DoubleExpression extends Expression implements IDoubleExpression
{
  /**
   * Children are typed as IDoubleExpression, so arithmetic subclasses can call getDoubleVal
   * without casting, and visitor results must also be of this type.
   */
  protected IDoubleExpression m_leftExpr;
  protected IDoubleExpression m_rightExpr;
  /**
   * Starts at 0.0 and is not cleared when a node's result becomes null.
   */
  protected double    m_val;

  DoubleExpression(String s, IDoubleExpression _leftExpr, IDoubleExpression _rightExpr)
  {
    super(s);
    m_leftExpr = _leftExpr;
    m_rightExpr = _rightExpr;
  }

  DoubleExpression(String s, IDoubleExpression _leftExpr)
  {
    super(s);
    m_leftExpr = _leftExpr;
    m_rightExpr = null;
  }

  DoubleExpression(String s)
  {
    super(s);
    m_leftExpr = null;
    m_rightExpr = null;
  }

  /**
   * Fixed type code, distinct from the 1 returned by BooleanExpression.
   */
  public int typeOf()
  {
    return 6;
  }

  public double getDoubleVal()
  {
    return m_val;
  }
}
