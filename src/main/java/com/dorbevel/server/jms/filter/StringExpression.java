/*
 * Base for string-valued query nodes: it holds up to two string operands and the string value that
 * getStringVal returns.
 */
package com.dorbevel.server.jms.filter;

abstract class StringExpression extends Expression implements IStringExpression
{
    protected IStringExpression m_leftExpr;
    protected IStringExpression m_rightExpr;
    protected String m_val;

    StringExpression(String text, IStringExpression  leftExpr, IStringExpression rightExpr)
    {
        super(text);
        m_leftExpr = leftExpr;
        m_rightExpr = rightExpr;
    }

    /**
     * Leaf form with no operands, as used by literals and field names.
     */
    StringExpression(String text)
    {
        super(text);
        m_leftExpr = null;
        m_rightExpr = null;
    }

    /**
     * WrapDynamicExpression's switch reads 3 as string.
     */
    public int typeOf()
    {
        // string type code
        return 3;
    }

    public String getStringVal()
    {
        return m_val;
    }
}        // end StringExpression
