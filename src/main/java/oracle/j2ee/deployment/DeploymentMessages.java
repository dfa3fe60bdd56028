package oracle.j2ee.deployment;

import static oracle.j2ee.deployment.DeploymentMessageBundle.*;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

/**
 * Static helpers that log each deployment-descriptor event at a fixed level through a single
 * logger bound to DeploymentMessageBundle.
 */
public class DeploymentMessages {

  /**
   * Keys resolve in DeploymentMessageBundle, and the logger is separate from the annotation
   * parsing logger.
   */
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.deployment",
                                                            DeploymentMessageBundle.class.getName());

  public static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  /**
   * A *-mapping element of the server-specific descriptor names an entry that the standard
   * descriptor does not declare.
   */
  public static void warningApplicationConfigHasNoMatchingEntry(String tagName, String entryName) {
    // tagName fills {0}, shown in angle brackets, and entryName fills {1}, shown in quotes.
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_APPLICATION_CONFIG_NO_MATCHING_ENTRY,
                   new Object[]{tagName, entryName});
  }
}
