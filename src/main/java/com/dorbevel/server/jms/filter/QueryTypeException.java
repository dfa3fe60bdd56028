/*
 * Query error that carries only a message; WrapDynamicExpression throws it for unknown type codes.
 */
package com.dorbevel.server.jms.filter;

public class QueryTypeException extends GeneralException
{
    QueryTypeException(String msg)
    {
        super(msg);
    }
}
