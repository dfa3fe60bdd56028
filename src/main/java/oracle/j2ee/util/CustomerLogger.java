package oracle.j2ee.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Hands out the loggers whose messages users read: a java.util.logging Logger with its resource
 * bundle attached, so that message ids are looked up in the bundle of the JVM's locale.
 */
public class CustomerLogger
{
    /**
     * The same name always gives back the same Logger; the bundle name is fixed when that logger
     * is first made.
     */
    public static Logger getLogger(String name, String bundleName)
    {
        return Logger.getLogger(name, bundleName);
    }

    /**
     * Logs a record with both parameters and a thrown value, which the Logger.log forms cannot
     * carry, with the logger's resource bundle.
     */
    public static void log(Logger logger, Level level, String id, Object[] parameters, Throwable t)
    {
        LogRecord record = new LogRecord(level, id);
        record.setParameters(parameters);
        record.setThrown(t);
        record.setLoggerName(logger.getName());
        // Both the bundle and its name are set, because a formatter localizes the id through the
        // record's bundle, not through the logger.
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        logger.log(record);
    }
}
