package com.dorbevel.server.jms.filter;

/**
 * Expression with a boolean result that can also act as a Filter.
 */
interface IBooleanExpression extends IExpression, Filter
{
    boolean getBooleanVal() throws QueryTypeException;
}
