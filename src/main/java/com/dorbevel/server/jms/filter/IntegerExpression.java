/*
 * Abstract base for int-valued filter nodes. It stores up to two int operands and the computed
 * int, and exposes that value widened to long, float and double so an int node can be used
 * wherever those types are expected. Subclasses fill m_val in eval, and the getters simply return
 * it.
 */
package com.dorbevel.server.jms.filter;

abstract class IntegerExpression 
    extends Expression implements IIntegerExpression, ILongExpression, IFloatExpression, IDoubleExpression
{
    protected IIntegerExpression m_leftExpr;
    protected IIntegerExpression m_rightExpr;
    /**
     * Holds the most recent result written by a subclass's eval, or the fixed value of a constant.
     */
    protected int m_val;
  
    IntegerExpression(String s, IIntegerExpression leftExpr, IIntegerExpression rightExpr)
    {
	super( s );
	m_leftExpr = leftExpr;
	m_rightExpr = rightExpr;
    }
    /**
     * Unary form, where the right operand stays null.
     */
    IntegerExpression(String s, IIntegerExpression leftExpr)
    {
	super( s );
	m_leftExpr = leftExpr;
	m_rightExpr = null;
    }
    /**
     * Leaf form with no operands.
     */
    IntegerExpression(String s)
    {
	super( s );
	m_leftExpr = null;
	m_rightExpr = null;
    }

    /**
     * Reports IntegerType even when the node is read through the wider numeric interfaces.
     */
    public int typeOf()
    {
	return FormatField.IntegerType;
    }

    public int getIntVal()
    {
	return m_val;
    }

    public long getLongVal()
    {
	return m_val;
    }

    /**
     * Widening to float can round: 16777217 becomes 16777216.0.
     */
    public float getFloatVal()
    {
	return m_val;
    }

    public double getDoubleVal()
    {
	return m_val;
    }
}
