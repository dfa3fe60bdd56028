/*
 * Unchecked wrapper that Proxy throws when a handler raises a checked throwable from toString or
 * equals. It keeps that throwable in its own field, not as the standard cause, so each
 * printStackTrace override prints this trace and then the wrapped one to the same destination,
 * skipping it when null.
 */
package com.dorbevel.reflect;

import java.io.PrintStream;
import java.io.PrintWriter;

public class UndeclaredExceptionTypeException extends RuntimeException
{
	private Throwable throwable;

	public UndeclaredExceptionTypeException( String message,
										     Throwable t )
	{
		super( message );
		this.throwable = t;
	}

    public void printStackTrace()
    {
        super.printStackTrace();
        if ( throwable != null )
			throwable.printStackTrace();
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace( s );
        if ( throwable != null )
            throwable.printStackTrace( s );
    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace( s );
        if ( throwable != null )
            throwable.printStackTrace( s );
    }
}
