package oracle.j2ee.rmi;

import static oracle.j2ee.logging.RmiTransportMessageIDs.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.j2ee.util.CustomerLogger;
import oracle.oc4j.util.HexDisplay;

/**
 * Static helpers that log the events of the RMI client's HTTP tunnel at a fixed level through a
 * single logger bound to RmiTransportMessageBundle.
 */
public class RmiTransportMessages {

  private static Logger m_logger = CustomerLogger.getLogger("oracle.j2ee.rmi.transport",
                                                            RmiTransportMessageBundle.class.getName());

  private static boolean isLoggable(Level level) {
    return m_logger.isLoggable(level);
  }

  /** @param scheme the authorization scheme only; the rest of the header is a credential */
  public static void fineTunneledAuthorizationHeader(String scheme) {
    // Only the scheme is logged, never the credential that follows it.
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_TUNNELED_AUTHORIZATION_HEADER, scheme);
  }

  public static void fineTunneledRequest(URL url, byte[] body) {
    // The length is passed as a string so MessageFormat adds no digit grouping, e.g. 1234 rather
    // than 1,234.
    if (isLoggable(Level.FINE))
      m_logger.log(Level.FINE, KEY_TUNNELED_REQUEST,
                   new Object[] {url, Integer.toString(body.length), HexDisplay.format(body)});
  }

  /**
   * Returns the body of the connection's response. When the response is logged the body is read
   * here first, and what is returned holds the bytes read.
   */
  public static InputStream fineTunneledResponse(HttpURLConnection connection) throws IOException {
    InputStream body = connection.getInputStream();
    // With FINE off, the stream is returned untouched and nothing is buffered.
    if (!isLoggable(Level.FINE))
      return body;

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    // Reads to end of stream, so the whole body is held in memory before it is logged.
    for (int count = body.read(buffer); count >= 0; count = body.read(buffer))
      bytes.write(buffer, 0, count);
    // The network stream is closed here, and the caller reads the in-memory copy instead.
    body.close();
    byte[] data = bytes.toByteArray();
    m_logger.log(Level.FINE, KEY_TUNNELED_RESPONSE,
                 new Object[] {Integer.toString(connection.getResponseCode()),
                               Integer.toString(data.length), HexDisplay.format(data)});
    // A fresh stream over the bytes lets the caller read the body as if it were unread.
    return new ByteArrayInputStream(data);
  }

  public static void warnTunnelSSlConfigFailure(GeneralSecurityException e) {
    // There is no level check; Logger.log drops the record when WARNING is off.
    m_logger.log(Level.WARNING, KEY_TUNNEL_SSL_CONFIG_FAILURE, e);
  }
}
