package oracle.ias.opmn.optic;

/**
 * Stand-in for the process manager client API's description of one port a managed process
 * listens on (outside code, not served): its type ("rmi", "rmis", ...), host and port, read from
 * the process manager's dump.
 */
public class OpmnConn {

  private final String m_type;
  private final String m_host;
  private final String m_port;

  OpmnConn(String type, String host, String port) {
    m_type = type;
    m_host = host;
    m_port = port;
  }

  public String getType() {
    return m_type;
  }

  public String getHost() {
    return m_host;
  }

  public String getPort() {
    return m_port;
  }

  public String toString() {
    return m_type + "@" + m_host + ":" + m_port;
  }
}
