/*
 * Each warning helper checks WARNING before it builds its parameter array and then logs a
 * JndiMessageIDs key. Helpers that carry an exception go through CustomerLogger.log, which takes
 * parameters and a throwable together; the others call the logger directly.
 */
package oracle.j2ee.jndi;

import static oracle.j2ee.logging.JndiMessageIDs.*;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

/**
 * Static helpers that log each naming event at a fixed level through a single logger bound to
 * JndiMessageBundle.
 */
public class JndiMessages {

  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.jndi",
                                                            JndiMessageBundle.class.getName());

  private static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  /**
   * No level check here; the logger's own check still drops the record when WARNING is off.
   */
  public static void logException(Throwable t) {
    m_logger.log(Level.WARNING, KEY_JNDI_EXCEPTION, t);
  }

  /**
   * name is the reference that was left unbound; location is where it points, inside
   * java:comp/env.
   */
  public static void warningInvalidReferencePossibleCircularReference(String name, String location) {
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_JNDI_POSSIBLE_CIRCULAR_REFERENCE, new Object[] {name, location});
  }

  public static void warningInvalidEJBReference(String name, Throwable t) {
    if (isLoggable(Level.WARNING))
      CustomerLogger.log(m_logger, Level.WARNING, KEY_JNDI_INVALID_EJB_REFERENCE, new Object[] {name}, t);
  }

  public static void warningInvalidResourceEnvironmentReference(String name, Exception e) {
    if (isLoggable(Level.WARNING))
      CustomerLogger.log(m_logger, Level.WARNING, KEY_JNDI_INVALID_RESOURCE_ENV_REFERENCE, new Object[] {name}, e);
  }

  public static void warningInvalidResourceReference(String name, Exception e) {
    if (isLoggable(Level.WARNING))
      CustomerLogger.log(m_logger, Level.WARNING, KEY_JNDI_INVALID_RESOURCE_REFERENCE, new Object[] {name}, e);
  }

  /**
   * A single parameter is passed as the object itself, not as an array, and the logger still fills
   * {0} from it.
   */
  public static void warningInvalidResourceReferenceLocation(String name) {
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_JNDI_INVALID_RESOURCE_REFERENCE_LOCATION, name);
  }

  /**
   * Argument order is type, then location, matching {0} and {1} of the bundle text.
   */
  public static void warningNoTypeFoundAtLocation(String type, String location) {
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_JNDI_NO_TYPE_AT_LOCATION, new Object[] {type, location});
  }

  public static void warningMultipleReferencesOnRefName(String name) {
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_JNDI_MULTIPLE_REFERENCES, name);
  }
}
