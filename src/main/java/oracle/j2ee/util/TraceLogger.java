package oracle.j2ee.util;

import java.util.logging.Logger;

/**
 * Hands out the trace loggers of the client's classes: one java.util.logging Logger per class,
 * named after it.
 */
public class TraceLogger
{
    public static Logger getLogger(Class cls)
    {
        // Logger.getLogger returns the existing logger for a name, so each class always gets one
        // shared logger.
        return Logger.getLogger(cls.getName());
    }
}
