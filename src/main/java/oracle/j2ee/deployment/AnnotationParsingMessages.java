/*
 * Each log helper checks FINEST before it builds anything, not even the parameter array, so
 * tracing costs one level test while it is off; the keys come from the static import of
 * DeploymentMessageBundle's constants.
 */
package oracle.j2ee.deployment;

import static oracle.j2ee.deployment.DeploymentMessageBundle.*;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

/**
 * Static helpers that trace the parsing of injection annotations (@EJB, @Resource, ...) at FINEST
 * through a logger bound to DeploymentMessageBundle.
 */
public class AnnotationParsingMessages {

  /**
   * The logger's name is distinct from the "oracle.j2ee.deployment" logger of DeploymentMessages,
   * though both read their texts from the same bundle.
   */
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.deployment.annotation",
                                                            DeploymentMessageBundle.class.getName());

  public static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  public static void finestParsingClassLevelAnnotation(String annotation) {
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_PARSING_CLASS_LEVEL_ANNOTATION, annotation);
  }

  public static void finestParsingFieldLevelAnnotation(String annotation, String field) {
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_PARSING_FIELD_LEVEL_ANNOTATION, new Object[]{annotation, field});
  }

  public static void finestParsingMethodLevelAnnotation(String annotation, String method) {
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_PARSING_METHOD_LEVEL_ANNOTATION, new Object[]{annotation, method});
  }
}
