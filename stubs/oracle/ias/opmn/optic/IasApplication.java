package oracle.ias.opmn.optic;

/**
 * Stand-in for the process manager client API's description of an application deployed in a
 * managed process (outside code, not served), read from the process manager's dump.
 */
public class IasApplication {

  private final String m_name;

  IasApplication(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  public String toString() {
    return m_name;
  }
}
