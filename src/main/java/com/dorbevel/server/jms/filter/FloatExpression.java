/*
 * Base for float-valued nodes. It stores up to two float operands and the last computed value.
 * typeOf reports 5, the float code the dynamic nodes compare against. getDoubleVal widens the
 * stored float, so 0.1f reads back as 0.10000000149011612.
 */
package com.dorbevel.server.jms.filter;

abstract class FloatExpression extends Expression implements IFloatExpression, IDoubleExpression {
    protected IFloatExpression m_leftExpr;
    protected IFloatExpression m_rightExpr;
    protected float m_val;


    FloatExpression(String s, IFloatExpression leftExpr, IFloatExpression rightExpr) {
	super(s);
	m_leftExpr = leftExpr;
	m_rightExpr = rightExpr;
    }
   /**
    * Single-operand form: the right operand stays null.
    */
   FloatExpression(String s,IFloatExpression leftExpr) {
	super(s);
	m_leftExpr = leftExpr;
	m_rightExpr = null;
    }
 FloatExpression(String s) {
	super(s);
	m_leftExpr=null;
	m_rightExpr = null;
    }

    public int typeOf() {return 5;}
    public float getFloatVal() {return m_val;}
    public double getDoubleVal() {return m_val;}
}
