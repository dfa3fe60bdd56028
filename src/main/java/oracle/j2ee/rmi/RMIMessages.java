package oracle.j2ee.rmi;

import static oracle.j2ee.logging.RMIMessageIDs.*;

import java.util.logging.Level;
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
    // There is no level check; Logger.log drops the record when FINER is off.
    m_logger.log(Level.FINER, KEY_RMI_EXCEPTION, t);
  }

  public static void finerThrowable(String message, Throwable t) {
    if (isLoggable(Level.FINER))
      CustomerLogger.log(m_logger, Level.FINER, KEY_RMI_EXCEPTION_WITH_MESSAGE, new Object[] {message}, t);
  }

  public static void infoRemoteBindFailed(String name, Object value, Throwable t) {
    // name fills {0}; String.valueOf makes a null value into "null" for {1}.
    if (isLoggable(Level.INFO))
      CustomerLogger.log(m_logger, Level.INFO, KEY_RMI_REMOTE_BIND_FAILED, new Object[] {name, String.valueOf(value)}, t);
  }

  /**
   * Logs an exception received from the server with the stack trace it had there, before the
   * client replaces that trace with its own.
   */
  public static void EXCEPTION_ORIGINATES_FROM_THE_REMOTE_SERVER(Throwable t) {
    m_logger.log(Level.FINER, KEY_RMI_EXCEPTION_FROM_REMOTE_SERVER, t);
  }
}
