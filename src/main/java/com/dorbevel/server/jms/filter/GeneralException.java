package com.dorbevel.server.jms.filter;

/**
 * Checked exception that carries only a message and propagates out of depthFirstApply traversals.
 */
public class GeneralException extends java.lang.Exception
{
    public GeneralException( String msg )
    {
        super( msg );
    }
}
