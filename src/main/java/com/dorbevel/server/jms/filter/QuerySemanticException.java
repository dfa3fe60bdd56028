/*
 * Query error that carries only a message; its constructor is package-private.
 */
package com.dorbevel.server.jms.filter;

public class QuerySemanticException extends GeneralException
{
    QuerySemanticException(String msg)
    {
        super(msg);
    }
}
