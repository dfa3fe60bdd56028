/*
 * Boolean node for string inequality: it is true when two non-null string operands differ and null
 * when either operand is null. It lets a visitor rewrite both operands before visiting itself.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class StringNeqExpr extends BooleanExpression
{
    StringNeqExpr(IStringExpression left, IStringExpression right)
    {
        super("(" + left.toString()+" <> "+right.toString() + ")",
              left, right);
    }

    public void eval(Message m)
        throws QueryTypeException
    {
        // Both flags are reset first; with a null operand, m_val stays false rather than true, and
        // m_null is set.
        m_null = false;
        m_val = false;
        if (!(m_leftExpr.isNull() || m_rightExpr.isNull()))  {
            String lop = ((IStringExpression)m_leftExpr).getStringVal();
            // The comparison is case-sensitive, and eval reads the operands' values without
            // calling eval on them.
            m_val = !lop.equals(((IStringExpression)m_rightExpr).getStringVal());
        }
        else
            m_null = true;
    }

    public boolean equals(Object expr)
    {
        if (expr instanceof StringNeqExpr) {
            return m_leftExpr.equals(((StringNeqExpr) expr).m_leftExpr) &&
                   m_rightExpr.equals(((StringNeqExpr)expr).m_rightExpr);
        }
        else {
            return false;
        }
    }

    public Object depthFirstApply(Apply app)
        throws GeneralException
    {
        // The visitor's results replace the operands and must still be IStringExpression, or the
        // cast fails.
        m_leftExpr  = (IStringExpression)m_leftExpr.depthFirstApply(app);
        m_rightExpr = (IStringExpression)m_rightExpr.depthFirstApply(app);

        return app.apply(this);
    }
}        // end StringNeqExpr
