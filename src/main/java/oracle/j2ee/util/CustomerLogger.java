package oracle.j2ee.util;

import java.util.logging.Logger;

/**
 * Hands out the loggers whose messages users read: a java.util.logging Logger with its resource
 * bundle attached, so that message ids are looked up in the bundle of the JVM's locale.
 */
public class CustomerLogger
{
    public static Logger getLogger(String name, String bundleName)
    {
        return Logger.getLogger(name, bundleName);
    }
}
