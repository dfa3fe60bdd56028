package oracle.ias.opmn.optic;

import java.util.List;

/**
 * Stand-in for the process manager client API's description of one managed process (outside
 * code, not served), read from the process manager's dump: its kind (the application server's
 * kind is what OpmnHelper looks for), status ("Alive" or "Down"), process type (the server
 * instance's name), process set and index in that set, its applications and its ports.
 */
public class OpmnProcess {

  private final String m_type;
  private final String m_status;
  private final String m_processTypeName;
  private final String m_processSetName;
  private final String m_indexInSet;
  private final List m_appList;
  private final List m_connList;

  OpmnProcess(String type, String status, String processTypeName, String processSetName,
              String indexInSet, List appList, List connList) {
    m_type = type;
    m_status = status;
    m_processTypeName = processTypeName;
    m_processSetName = processSetName;
    m_indexInSet = indexInSet;
    m_appList = appList;
    m_connList = connList;
  }

  public String getType() {
    return m_type;
  }

  public String getStatus() {
    return m_status;
  }

  public String getProcessTypeName() {
    return m_processTypeName;
  }

  public String getProcessSetName() {
    return m_processSetName;
  }

  public String getIndexInSet() {
    return m_indexInSet;
  }

  /** The applications, as IasApplication. */
  public List getAppList() {
    return m_appList;
  }

  /** The ports, as OpmnConn. */
  public List getConnList() {
    return m_connList;
  }

  public String toString() {
    return m_type + "[" + m_processTypeName + "." + m_processSetName + "." + m_indexInSet + ", "
        + m_status + ", applications " + m_appList + ", ports " + m_connList + "]";
  }
}
