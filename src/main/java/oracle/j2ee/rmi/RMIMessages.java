package oracle.j2ee.rmi;

import static oracle.j2ee.logging.RMIMessageIDs.*;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

/**
 * Static helpers that log each RMI client event at a fixed level through a single logger bound to
 * RMIMessageBundle.
 */
public class RMIMessages {

  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.rmi",
                                                            RMIMessageBundle.class.getName());

  private static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  public static void finerThrowable(Throwable t) {
    m_logger.log(Level.FINER, KEY_RMI_EXCEPTION, t);
  }

  public static void finerThrowable(String message, Throwable t) {
    if (isLoggable(Level.FINER))
      log(Level.FINER, KEY_RMI_EXCEPTION_WITH_MESSAGE, new Object[] {message}, t);
  }

  public static void infoRemoteBindFailed(String name, Object value, Throwable t) {
    if (isLoggable(Level.INFO))
      log(Level.INFO, KEY_RMI_REMOTE_BIND_FAILED, new Object[] {name, String.valueOf(value)}, t);
  }

  /**
   * Logs an exception received from the server with the stack trace it had there, before the
   * client replaces that trace with its own.
   */
  public static void EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER(Throwable t) {
    m_logger.log(Level.FINER, KEY_RMI_EXCEPTION_FROM_REMOTE_SERVER, t);
  }

  /**
   * A record with both parameters and a thrown value, which the Logger.log forms cannot carry.
   */
  private static void log(Level level, String id, Object[] parameters, Throwable t) {
    LogRecord record = new LogRecord(level, id);
    record.setParameters(parameters);
    record.setThrown(t);
    record.setLoggerName(m_logger.getName());
    record.setResourceBundle(m_logger.getResourceBundle());
    record.setResourceBundleName(m_logger.getResourceBundleName());
    m_logger.log(record);
  }
}
