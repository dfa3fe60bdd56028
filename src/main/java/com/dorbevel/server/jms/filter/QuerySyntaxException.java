/*
 * Query syntax error that can record the character position in the query text where it was found.
 */
package com.dorbevel.server.jms.filter;

public class QuerySyntaxException extends GeneralException
{
    private int m_pos;

    QuerySyntaxException(int pos, String msg)
    {
        // For pos 5 and msg "x", the message reads "Error at character position 5 :: x".
        super("Error at character position " + pos + " :: " + msg);
        m_pos = pos;
    }

    QuerySyntaxException(String msg)
    {
        super(msg);
        // -1 marks an unknown position.
        m_pos = -1;
    }
}
