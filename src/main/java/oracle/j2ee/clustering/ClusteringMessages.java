/*
 * Wraps one clustering logger with a static method per message key, so callers log by event rather
 * than by key. Each method checks the level first, and only then builds its parameter array or
 * string and logs the key from ClusteringMessageIDs. The logger is created with the class name of
 * ClusteringMessageBundle, which holds the text for each key. All shared state is the single
 * static logger.
 */
package oracle.j2ee.clustering;

import static oracle.j2ee.logging.ClusteringMessageIDs.*;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;

public class ClusteringMessages {

  /**
   * Created once when the class loads; every method below logs through this one instance.
   */
  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.cluster",
                                                            ClusteringMessageBundle.class.getName());

  /**
   * The port is turned into a string first, so it prints as plain digits, for example 8080 rather
   * than a grouped number. The exception is then logged at FINER whether or not the warning was
   * written.
   */
  public static void warningInOpmnGetServers(String hostName, int port, Throwable t) {
    if (isLoggable(Level.WARNING))
      m_logger.log(Level.WARNING, KEY_OPMN_GET_SERVERS_ERROR,
                   new Object[]{hostName, "" + port});
    finerLogException(t);
  }

  public static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  /**
   * There is no level check here because Logger.log drops the record itself when FINER is off. The
   * Throwable is attached as the record's thrown exception, not as a message parameter.
   */
  public static void finerLogException(Throwable t) {
    m_logger.log(Level.FINER, KEY_CLUSTERING_EXCEPTION, t);
  }

  public static void fineClusterConfig(Object deployment) {
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_CONFIG, new Object[] {deployment});
  }

  public static void
  infoSessionManagerStarted(String sessionType, String host) {
    if (isLoggable(Level.INFO))
      m_logger.log(Level.INFO, KEY_CLUSTERING_SERVICE_STARTED, new Object[]{sessionType, host});
  }

  public static void
  fineHttpSessionCreatedWithId(String sessionId) {
      if (isLoggable(Level.FINE))
        m_logger.log(Level.FINE, KEY_CLUSTERING_HTTP_SESSION_CREATED, sessionId);
  }

  public static void
  fineEjbSessionCreatedWithId(long sessionId) {
    // Long ids are passed as strings for the same reason as the port above, so a large id shows
    // without grouping separators.
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_EJB_SESSION_CREATED, Long.toString(sessionId));
  }

  public static void
  finePersistenceSessionCreatedWithId(long sessionId) {
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_PERSISTENCE_SESSION_CREATED, Long.toString(sessionId));
  }

  public static void
  finestHttpSessionUpdatedWithId(String sessionId) {
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_CLUSTERING_HTTP_SESSION_UPDATED, sessionId);
  }

  public static void finestEjbSessionUpdatedWithId(long sessionId) {
     if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_CLUSTERING_EJB_SESSION_UPDATED, Long.toString(sessionId));
  }

  /**
   * The id object is passed unchanged as the single {0} parameter.
   */
  public static void fineHttpSessionFailover(Serializable sessionId) {
    if (isLoggable(Level.FINE))
        m_logger.log(Level.FINE, KEY_CLUSTERING_HTTP_SESSION_FAILOVER, sessionId);
  }

  public static void fineEjbSessionFailover(Serializable sessionId) {
    if (isLoggable(Level.FINE))
        m_logger.log(Level.FINE, KEY_CLUSTERING_EJB_SESSION_FAILOVER, sessionId);
  }

  public static void fineInvalidateEjbSession(Serializable sessionId) {
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_INVALIDATE_EJB_SESSION, sessionId);
  }

  public static void fineInvalidateHttpSession(String sessionId) {
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_INVALIDATE_HTTP_SESSION, sessionId);
  }

  public static void finestSessionPersistedWithId(Serializable sessionId) {
    if (isLoggable(Level.FINEST))
      m_logger.log(Level.FINEST, KEY_CLUSTERING_PERSIST_SESSION_TO_DB, sessionId);
  }
  
  public static void finePersistentSessionRetrieval(Serializable sessionId) {
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_RETRIEVE_SESSION_FROM_DB, sessionId);
  } 

  public static void fineORMIPeerInfo(String peerInfo){
      if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_LOOKUP_ORMI_PEERS, peerInfo);
  }
  
  public static void fineSecureORMIPeerInfo(String peerInfo) {
      if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_CLUSTERING_LOOKUP_SECURE_ORMI_PEERS, peerInfo);
  }
}
