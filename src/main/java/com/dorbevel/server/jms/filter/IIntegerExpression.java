package com.dorbevel.server.jms.filter;

/**
 * Expression whose evaluated value can be read as an int.
 */
interface IIntegerExpression extends IExpression
{
    int getIntVal() throws QueryTypeException;
}
