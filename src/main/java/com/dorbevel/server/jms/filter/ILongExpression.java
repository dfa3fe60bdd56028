package com.dorbevel.server.jms.filter;

/**
 * Expression whose evaluated value can be read as a long.
 */
interface ILongExpression extends IExpression
{
    long getLongVal() throws QueryTypeException;
}
