package com.dorbevel.server.jms.filter;

/**
 * Expression whose evaluated value can be read as a double.
 */
interface IDoubleExpression extends IExpression
{
    double getDoubleVal() throws QueryTypeException;
}
