/*
 * Shared base for expression nodes whose result is a boolean. It holds up to two child
 * expressions, which are null for leaves, and the boolean result that eval fills in.
 */
package com.dorbevel.server.jms.filter;

/** User Interface  for representing boolean expressions
 *
 *  methods: getBooleanVal - returns boolean val of expression
 */

abstract class BooleanExpression extends Expression implements IBooleanExpression
{
  /**
   * Children are typed as plain IExpression because the comparison subclasses take double
   * operands, so each subclass casts to the operand type it expects.
   */
  protected IExpression m_leftExpr;
  protected IExpression m_rightExpr;
  protected boolean  m_val = false;

  BooleanExpression(String s, IExpression _leftOp, IExpression _rightOp)
  {
    super (s);
    m_leftExpr = _leftOp;
    m_rightExpr = _rightOp;
  }

  BooleanExpression(String s, IExpression _op)
  {
    super (s);
    m_leftExpr = _op;
    m_rightExpr = null;
  }

  BooleanExpression(String s)
  {
    super(s);
    m_leftExpr = null;
    m_rightExpr = null;
  }

  /**
   * Fixed type code, distinct from the 6 returned by DoubleExpression.
   */
  public int typeOf()
  {
    return 1;
  }

  public boolean getBooleanVal()
  {
    return m_val;
  }
}
