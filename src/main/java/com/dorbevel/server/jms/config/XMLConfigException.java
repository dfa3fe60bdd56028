package com.dorbevel.server.jms.config;

/**
 * Checked exception for configuration errors, carrying either a message or a cause.
 */
public class XMLConfigException extends Exception
{
    public XMLConfigException (String message)
    {
        super (message);
    }

    public XMLConfigException (Throwable cause)
    {
        super (cause);
    }
}
