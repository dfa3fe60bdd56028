/*
 * Base for comparison nodes over operands of run-time numeric type: subclasses write their true or
 * false outcome into m_val during eval, and parents read it through getBooleanVal.
 */
package com.dorbevel.server.jms.filter;

abstract class DynamicBooleanExpression extends Expression implements IBooleanExpression {
    protected IDynamicExpression m_leftExpr;
    protected IDynamicExpression m_rightExpr;
    /**
     * Stays false until a subclass's eval sets it; the constructors allow two, one or no operands,
     * and any unused operand is left null.
     */
    protected boolean m_val = false;

    DynamicBooleanExpression(String s, IDynamicExpression leftOp,
                             IDynamicExpression rightOp) {
        super(s);
        m_leftExpr = leftOp;
        m_rightExpr = rightOp;
    }

    DynamicBooleanExpression(String s, IDynamicExpression op) {
        super(s);
        m_leftExpr = op;
        m_rightExpr = null;
    }

    DynamicBooleanExpression(String s) {
        super(s);
        m_leftExpr = null;
        m_rightExpr = null;
    }

    // 1 is the boolean type id
    public int typeOf() {
        return (1);
    }

    public boolean getBooleanVal() {
        return (m_val);
    }

}
