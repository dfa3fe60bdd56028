package com.dorbevel.server.jms.filter;

/**
 * Expression whose evaluated value can be read as a String.
 */
interface IStringExpression extends IExpression
{
    String getStringVal() throws QueryTypeException;
}
