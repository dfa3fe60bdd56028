package oracle.j2ee.corba.iiop;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.TraceLogger;

/**
 * Static helpers that log the trace messages of the IIOP naming client at FINEST and FINER
 * through one trace logger.
 */
public class IIOPMessages {

  /**
   * One logger serves every helper and is taken when the class loads.
   */
  private static Logger m_logger = TraceLogger.getLogger(IIOPMessages.class);

  public static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  public static void finestMsg(String msg) {
    // The level is checked first, so a disabled level builds no record.
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, msg);
  }

  /**
   * The exception's own text stands as the message; the exception is the record's thrown value.
   */
  public static void finerThrowableNoMsg(Throwable t) {
    // String.valueOf gives "null" for a null throwable instead of failing.
    if (isLoggable(Level.FINER))
      m_logger.log(Level.FINER, String.valueOf(t), t);
  }

  public static void finerThrowableMsg(String msg, Throwable t) {
    if (isLoggable(Level.FINER))
      m_logger.log(Level.FINER, msg, t);
  }
}
