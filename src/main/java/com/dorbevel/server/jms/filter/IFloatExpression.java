package com.dorbevel.server.jms.filter;

/**
 * Expression whose evaluated value can be read as a float.
 */
interface IFloatExpression extends IExpression
{
    float getFloatVal() throws QueryTypeException;
}
