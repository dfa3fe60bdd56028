package oracle.ias.opmn.optic;

/**
 * Stand-in for the process manager client API's choice of which process manager a query goes to
 * (outside code, not served). Only LOCAL is used: the process manager of the installation home
 * passed to the query, whose request port the process-manager stand-in (standin.ProcessManager) writes
 * to the file opmn/standin-request-port under that home.
 */
public final class OpmnHostPort {

  public static final OpmnHostPort LOCAL = new OpmnHostPort("local");

  private final String m_name;

  private OpmnHostPort(String name) {
    m_name = name;
  }

  public String toString() {
    return m_name;
  }
}
