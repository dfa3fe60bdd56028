/*
 * Adapts a fixed-type expression to the dynamic-typed base. Each eval copies the wrapped node's
 * null flag, or its value, into the typed setter that matches the node's type code. A visitor
 * passed to depthFirstApply rewrites the wrapped node before it visits the wrapper.
 */
package com.dorbevel.server.jms.filter;

import javax.jms.Message;

class WrapDynamicExpression extends DynamicExpression
{
    // wrap a non dynamic expression into a dynamic
    private IExpression nonDynExpr;

    WrapDynamicExpression(IExpression e)
    {
        super(" DYNAMIC(" + e.toString() + ") ");
        nonDynExpr = e;
    }

    public void eval(Message m)
        throws QueryTypeException
    {
        // The reset comes first, so a null result or a throw leaves no value from an earlier
        // message.
        m_null = false;
        boolean_val = false;

        // A null wrapped node makes the wrapper null without reading the node's value.
        if (nonDynExpr.isNull()) {
            m_null = true;
            return;
        }

        // dispatch on the wrapped expression's type code
        switch (nonDynExpr.typeOf())  {
        // Codes 1 to 6 select boolean, int, string, long, float and double; a StringExpression
        // reports 3, so its string goes to setStringVal.
        case 1:
            setBooleanVal(((IBooleanExpression)nonDynExpr).getBooleanVal());
            break;
        case 2:
            setIntVal(((IIntegerExpression)nonDynExpr).getIntVal());
            break;
        case 3:
            setStringVal(((IStringExpression)nonDynExpr).getStringVal());
            break;
        case 4:
            setLongVal(((ILongExpression)nonDynExpr).getLongVal());
            break;
        case 5:
            setFloatVal(((IFloatExpression)nonDynExpr).getFloatVal());
            break;
        case 6:
            setDoubleVal(((IDoubleExpression)nonDynExpr).getDoubleVal());
            break;
        // Any other code raises a query type error instead of giving null.
        default:
            throw new QueryTypeException("eval not supported for dynamic types");
        }
    }

    public boolean equals(Object op)
    {
        if (op instanceof WrapDynamicExpression)
            return nonDynExpr.equals(((WrapDynamicExpression)op).nonDynExpr);
        else
            return false;
    }

    /**
     * Equality is not affected, since it compares only the wrapped nodes.
     */
    public Object depthFirstApply(Apply app)
        throws GeneralException
    {
        // The wrapped node is traversed depth first, so its own children are visited.
        nonDynExpr = (IExpression)(nonDynExpr.depthFirstApply(app));
        return app.apply(this);
    }
}        // end WrapDynamicExpression
