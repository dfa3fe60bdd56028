package oracle.j2ee.util;

import java.util.ListResourceBundle;

/**
 * The base of the log message bundles: a table of {message id, message pattern} rows given by
 * each subclass's getContents().
 */
public abstract class LogMessageBundle extends ListResourceBundle
{
}
