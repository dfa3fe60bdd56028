package com.dorbevel.util;

import com.dorbevel.server.cluster.ServerIdentification;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.ias.opmn.optic.IasApplication;
import oracle.ias.opmn.optic.OpmnConn;
import oracle.ias.opmn.optic.OpmnHostPort;
import oracle.ias.opmn.optic.OpmnProcess;
import oracle.ias.opmn.optic.OpmnQuery;
import oracle.ias.opmn.optic.OpticException;
import oracle.j2ee.clustering.ClusteringMessages;
import oracle.j2ee.util.TraceLogger;

/**
 * This class serves as a helper class to obtain information from the OPMN
 * Management Repository.
 *
 */
public class OpmnHelper {

  //  ****************************************************************************
  //  Public Methods
  //  ****************************************************************************

  public static final String RMI_CONN_TYPE = "rmi";
  public static final String RMIS_CONN_TYPE = "rmis";
  public static final String IIOP_CONN_TYPE = "iiop";
  public static final String AJP_CONN_TYPE = "ajp";

  /**
   * All public methods delegate to this one shared instance, created when the class initializes.
   */
  private static OpmnHelperInternal getInstance() {
    return OPMN_INTERNAL_SINGLETON;
  }



  /**
   * Obtain an array of OC4J server identifications registered with the OPMN
   * instance running on the provided host and port. The provided "opmnType"
   * defines which process type of OC4J is searched for. The provided
   * "jmxType" defines which connection type should be filtered for
   * (e.g. "rmi" or "iiop").
   *
   * @param pOpmnHost The host on which the OPMN instance runs
   * @param pOpmnPort The port on which the OPMN instance runs
   * @param pOpmnType The type of OC4J target to look for
   * @param pJMXType The type of JMX address to look for
   * @param pAppName the application name
   *
   * @return the array of OC4J servers found for the provided criteria
   */
  public synchronized static ServerIdentification[]
    getOc4jServers(  String pOpmnHost,
                     int pOpmnPort,
                     String pOpmnType,
                     String pJMXType,
                     String pAppName)
  {
    return getInstance().getOc4jServers(pOpmnHost, pOpmnPort, pOpmnType, pJMXType, pAppName);
  }


  /**
   * Obtain the ORMI port for the OC4J process which the
   * provided process id identifies.
   *
   * @param pOpmnPid The OPMN PID of the OC4J process to obtain the port information for
   *
   * @return the port for the provided process id
   */
  public static int getOrmiPortForOc4jProcess(String pOpmnPid) throws OpmnException {
    return getInstance().getOrmiPortForOc4jProcess(pOpmnPid);
  }


  /**
   * Obtain the ORMIS port for the OC4J process which the
   * provided process id identifies.
   *
   * @param pOpmnPid The OPMN PID of the OC4J process to obtain the port information for
   *
   * @return the port for the provided process id
   */
  public static int getOrmisPortForOc4jProcess(String pOpmnPid) throws OpmnException {
    return getInstance().getOrmisPortForOc4jProcess(pOpmnPid);
  }


  /**
   * Obtain the OC4J Process object for the provided process id
   *
   * @param pOpmnPid The OPMN PID of the OC4J process to obtain
   *
   * @return Returns the found OpmnProcess object
   */
  public static OpmnProcess getOc4jProcess(String pOpmnPid)
         throws OpmnException {
    return getInstance().getOc4jProcess(pOpmnPid);
  }


  /**
   * Stops an OC4J via the OPMN Layer
   *
   * @param uid The uid of the process to stop
   *
   * @throws OpmnException if the stop of the OC4J process failed for whatever reasons.
   */
  public static void stopOc4j(String uid) throws OpmnException {
    getInstance().stopOc4j(uid);
  }


  //  ****************************************************************************
  //  Constants
  //  ****************************************************************************

  //DMS Query to be performed on the Management Repository
  private static final String _query = "/dump?type=dms&dmsarg=[nountype=opmn_ias_instance&format=xml]";
  /**
   * Read once at class initialization and used for every getOc4jProcess lookup.
   */
  private static final String ORACLE_HOME = OC4JRuntimeProperties.getOracleHome();

  private static java.util.logging.Logger m_logger = TraceLogger.getLogger(OpmnHelper.class);
  /**
   * The access layer is passed in, so OpmnHelperInternal never calls OpmnQuery directly.
   */
  private static final OpmnHelperInternal OPMN_INTERNAL_SINGLETON = new OpmnHelperInternal(new StandardOpmnAccess());


  //  ****************************************************************************
  //  Internal Classes
  //  ****************************************************************************

  static class OpmnHelperInternal {

    private final OpmnAccess m_opmnAccess;

    protected OpmnHelperInternal(OpmnAccess pOpmnAccess) {
      m_opmnAccess = pOpmnAccess;
    }

    //  ****************************************************************************
    //  Protected Methods
    //  ****************************************************************************

    /**
     * Obtain an array of OC4J server identifications registered with the OPMN
     * instance running on the provided host and port. The provided "opmnType"
     * defines which process type of OC4J is searched for. The provided
     * "jmxType" defines which connection type should be filtered for
     * (e.g. "rmi" or "iiop").
     *
     * @param pOpmnHost The host on which the OPMN instance runs
     * @param pOpmnPort The port on which the OPMN instance runs
     * @param pOpmnType The type of OC4J target to look for
     * @param pJMXType The type of JMX address to look for
     * @param pAppName the application name
     *
     * @return the array of OC4J servers found for the provided criteria
     */
    public synchronized ServerIdentification[] getOc4jServers(  final String pOpmnHost,
                                                                final int pOpmnPort,
                                                                final String pOpmnType,
                                                                final String pJMXType,
                                                                final String pAppName)
    {

      // On OpticException the method returns what was collected before the failure, possibly an
      // empty array, and only logs a warning.
      final ArrayList serverList = new ArrayList();

      try {
        OpmnProcess oc4js;
        OpmnConn conn;

        final List candidates = m_opmnAccess.getProcessList(pOpmnHost, pOpmnPort, _query);

        for (int i=0; i<candidates.size(); i++) {
          oc4js = (OpmnProcess)candidates.get(i);

          if (ServerProperties.getOpmnQueryDebug())
            m_logger.log(Level.INFO, "OpmnProcess[" + i + "]: " + oc4js);

          // A process qualifies only when it is of type OC4J, is Alive, has the requested process
          // type name and hosts the application. All comparisons ignore case.
          if (oc4js.getType().equalsIgnoreCase("OC4J")
              && oc4js.getStatus().equalsIgnoreCase("Alive")
              && oc4js.getProcessTypeName().equalsIgnoreCase(pOpmnType)
              && OpmnProcContainsApplication(pAppName, oc4js.getAppList()))
          {
            final List portList = oc4js.getConnList();

            // Every connection of the requested type adds one entry, so one process can contribute
            // several servers.
            for (int j=0; j<portList.size(); j++) {
              conn = (OpmnConn)portList.get(j);

              if (conn.getType().equalsIgnoreCase(pJMXType)) {
                // A non-numeric port throws NumberFormatException, which the OpticException
                // handler does not catch.
                serverList.add(new ServerIdentification(conn.getHost(),
                                                        Integer.parseInt(conn.getPort()),
                                                        -1l));
              }
            }
          }
        }
      } catch (OpticException oe) {
        ClusteringMessages.warningInOpmnGetServers(pOpmnHost, pOpmnPort, oe);
      }
      return (ServerIdentification[])serverList.toArray(new ServerIdentification[serverList.size()]);
    }

    /**
     * Obtain the ORMI port for the OC4J process identified by the provided
     * process id.
     *
     * @param pOpmnPid The OPMN PID of the OC4J process to obtain the port information for
     *
     * @return the port for the provided process id
     */
    public int getOrmiPortForOc4jProcess(String pOpmnPid) throws OpmnException {
      OpmnProcess oc4jProcess = getOc4jProcess(pOpmnPid);
      return getOrmiPortForProcess(oc4jProcess);
    }

    /**
     * Obtain the ORMIS port for the OC4J process identified by the
     * provided process id.
     *
     * @param pOpmnPid The OPMN PID of the OC4J process to obtain the port information for
     *
     * @return the port for the provided process id
     */
    public int getOrmisPortForOc4jProcess(String pOpmnPid) throws OpmnException {
      OpmnProcess oc4jProcess = getOc4jProcess(pOpmnPid);
      return getOrmisPortForProcess(oc4jProcess);
    }

    /**
     * Obtain the OC4J Process object for the provided process id.
     *
     * @param pOpmnPid The OPMN PID of the OC4J process to obtain
     *
     * @return Returns the found OpmnProcess object
     */
    public OpmnProcess getOc4jProcess(String pOpmnPid) throws OpmnException {
      OpmnProcess oc4jProcess;

      try {
        // This lookup goes through ORACLE_HOME, not a host and port, and a null list becomes an
        // OpmnException.
        List candidates = m_opmnAccess.getProcessList(ORACLE_HOME, _query);

        if (candidates == null) {
          throw new OpmnException("Candidate process list is null");
        }

        oc4jProcess = getOpmnProcessForProcessid(candidates, pOpmnPid);
      } catch (OpticException oe) {
        throw new OpmnException("Unable to obtain OC4J process for id: " + pOpmnPid + " due to an exception", oe);
      }
      return oc4jProcess;
    }

    /**
     * Throws OpmnException when no OC4J process matches, so callers never receive null.
     */
    OpmnProcess getOpmnProcessForProcessid(List candidates, String pOpmnPid) throws OpmnException {
      OpmnProcess proc;

      for (int procIndx=0; procIndx<candidates.size(); procIndx++) {
        proc = (OpmnProcess)candidates.get(procIndx);

        if (proc.getType().equalsIgnoreCase("OC4J")) {
          // strip "<type>.<set>." to get the index within the set
          String indexInSet = pOpmnPid.replaceFirst(proc.getProcessTypeName(),"" );
          // replaceFirst takes a regular expression, so "." removes whatever character now comes
          // first, normally the separator. For "home.grp.3" with type "home" and set "grp" the
          // result is "3".
          indexInSet = indexInSet.replaceFirst(".", "");
          indexInSet = indexInSet.replaceFirst(proc.getProcessSetName(),"" );
          indexInSet = indexInSet.replaceFirst(".", "");

          if (proc.getIndexInSet().equals(indexInSet)) {
            return proc;
          }
        }
      }
      throw new OpmnException("No matching process");
    }

    /**
     * Stops an OC4J via the OPMN Layer
     *
     * @param uid The uid of the process to stop
     *
     * @throws OpmnException if the stop of the OC4J process failed for whatever reasons.
     */
    public void stopOc4j(String uid) throws OpmnException {
      // A null uid is rejected before any connection to OPMN is attempted.
      if (uid == null)
        throw new OpmnException("Unable to stop OC4J. NULL uid");

      try {
      //Targets the local OPMN instance; host and port are left unset.
      final OpmnQuery oq = new OpmnQuery(null,
                                    0,
                                    OpmnHostPort.LOCAL,
                                    System.getProperty("oracle.ons.oraclehome"));

      oq.getBuf(new StringBuffer().append("/stop?mode=async&uniqueid=").append(uid).toString());
      }
      catch (Exception e) {
       throw new OpmnException("Unable to stop OC4J", e);
      }
    }

    //  ****************************************************************************
    //  Private Methods
    //  ****************************************************************************

    private int getOrmiPortForProcess(OpmnProcess pProc) throws OpmnException {
      List portList = pProc.getConnList();
      OpmnConn conn;

      // Returns the port of the first "rmi" connection, matched ignoring case; a process without
      // one throws OpmnException.
      for (int portIndx=0; portIndx<portList.size(); portIndx++) {
        conn = (OpmnConn)portList.get(portIndx);

        if (OpmnHelper.RMI_CONN_TYPE.equalsIgnoreCase(conn.getType())) {
          return Integer.parseInt(conn.getPort());
        }
      }
      throw new OpmnException("Unable to obtain ORMI port for OC4J process: " + pProc);
    }

    private int getOrmisPortForProcess(OpmnProcess pProc) throws OpmnException {
      List portList = pProc.getConnList();
      OpmnConn conn;

      // Same as the ORMI lookup, but for the first "rmis" connection.
      for (int portIndx=0; portIndx<portList.size(); portIndx++) {
        conn = (OpmnConn)portList.get(portIndx);

        if (OpmnHelper.RMIS_CONN_TYPE.equalsIgnoreCase(conn.getType())) {
          return Integer.parseInt(conn.getPort());
        }
      }
      throw new OpmnException("Unable to obtain ORMIS port for OC4J process: " + pProc);
    }


    // Returns true if no application is specified, the process lists no
    // applications, or the specified application is listed under the process
    private static boolean OpmnProcContainsApplication(String applicationName,
                                                       List applications  )
    {
        // An empty name counts as no application given, and names are compared ignoring case.
        if ( (applicationName == null) || (applicationName.equalsIgnoreCase("")) ) {
            return true;
        }

        if (applications.isEmpty()) {
            return true;
        }

        IasApplication ias_application = null;
        int count = applications.size();

        for (int i=0; i < count; i++) {
            ias_application = (IasApplication)applications.get(i);

            if ( (applicationName.equalsIgnoreCase(ias_application.getName())) )
            {
               return true;
            }
        }
        return false;
    }



  }

  /**
   * Both variants may throw OpticException, and callers must handle a null or empty list.
   */
  interface OpmnAccess {
    List getProcessList(String pOpmnHost, int pOpmnPort, String pQuery) throws OpticException;
    List getProcessList(String pOpmnHost, String pQuery) throws OpticException;
  }

  private static class StandardOpmnAccess implements OpmnAccess {

    public List getProcessList(String pOpmnHost, int pOpmnPort, String pQuery) throws OpticException {
      return OpmnQuery.getProc(pOpmnHost, pOpmnPort, pQuery);
    }

    public List getProcessList(String pOpmnHost, String pQuery) throws OpticException {
      return OpmnQuery.getProc(pOpmnHost, pQuery);
    }
  }


}
