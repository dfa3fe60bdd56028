/*
 * Static accessors for server-wide settings, each a one-line delegation to one entry of a shared
 * property-definition class, read as a boolean, int or String depending on the entry. A few flags
 * also have setters, which write the JVM system property named by the entry's getName as "true" or
 * "false" rather than altering the entry itself. This class keeps no state and caches nothing, so
 * every call goes straight to the entry.
 */
package com.dorbevel.util;

public class ServerProperties {

  /** this argument is set to true if the OC4J is running inside IAS */
  public static boolean getRunningInIAS() { return OC4JProperties.OPMN.getBooleanValue(); }
  /**
   * Stores the flag as the text of String.valueOf, so passing false sets the property to "false"
   * rather than clearing it.
   */
  public static void setRunningInIAS(boolean aOPMN) { 
  	System.setProperty(OC4JProperties.OPMN.getName(), String.valueOf(aOPMN));
  }

  /**
   * Boolean force flag kept separate from getCheckForUpdates below, which returns the String
   * setting instead.
   */
  public static boolean getForceCheckForUpdates() { return OC4JProperties.FORCE_CHECK_FOR_UPDATES.getBooleanValue(); }
  public static void setForceCheckForUpdates(boolean aFORCE_CHECK_FOR_UPDATES) { 
  	System.setProperty(OC4JProperties.FORCE_CHECK_FOR_UPDATES.getName(), String.valueOf(aFORCE_CHECK_FOR_UPDATES));
  }

  /** activate EJB asserts */
  public static boolean getEjbAssert() { return OC4JProperties.EJB_ASSERT.getBooleanValue(); }

  /**
   * Returned as a String, so any parsing of its content is left to the caller.
   */
  public static String getCheckForUpdates() { return OC4JProperties.CHECKFORUPDATES.getStringValue(); }

  public static boolean getForceAutoDeployment() { return OC4JProperties.FORCE_AUTO_DEPLOYMENT.getBooleanValue(); }

  public static boolean getSQLLog() { return OC4JProperties.SQLLOG.getBooleanValue(); }

  public static boolean getOneToOneJoin() { return OC4JProperties.ONETOONEJOIN.getBooleanValue(); }

  /**
   * This property enables debug of the Application Server.
   */
  public static boolean getApplicationServerDebug() { return OC4JProperties.APPLICATIONSERVERDEBUG.getBooleanValue(); }
  /**
   * Same pattern as the other setters: only the system property named by the entry changes, and no
   * other state in this class.
   */
  public static void setApplicationServerDebug(boolean aAPPLICATIONSERVERDEBUG) {
  	System.setProperty(OC4JProperties.APPLICATIONSERVERDEBUG.getName(), String.valueOf(aAPPLICATIONSERVERDEBUG));
  }

  public static boolean getOracleIasJcache() { return OC4JProperties.ORACLE_IAS_JCACHE.getBooleanValue(); }

  /**
   * The two JACC strings are passed through unchanged, with no check here that the repository or
   * jar path exists.
   */
  public static String getOracleOc4jJaccRepository() { return OC4JProperties.ORACLE_OC4J_JACC_REPOSITORY.getStringValue(); }

  public static String getOracleOc4jJaccProviderJar() { return OC4JProperties.ORACLE_OC4J_JACC_PROVIDER_JAR.getStringValue(); }

  public static boolean getOracleSkiphooks() { return OC4JProperties.ORACLE_SKIPHOOKS.getBooleanValue(); }

  /** activates diagnostic sensors */
  public static String getOracleDmsSensors() { return OC4JProperties.ORACLE_DMS_SENSORS.getStringValue(); }

  public static String getOracleDmsConsoleDMSConsole() { return OC4JProperties.ORACLE_DMS_CONSOLE_DMSCONSOLE.getStringValue(); }

  public static boolean getOracleDmsTranstraceECIDEnabled() { return OC4JProperties.ORACLE_DMS_TRANSTRACE_ECIDENABLED.getBooleanValue(); }
  
  /**
   * Var to set initial bean pool size.
   */
  public static int getInitialBeanSize() { return OC4JProperties.INITIALBEANSIZE.getIntValue(); }

  /**
   * Gets the ROUTING ID from ORACLE_OPMN_ROUTINGID.
   */
  public static String getOracleOPMNRoutingID() { return OC4JProperties.ORACLE_OPMN_ROUTINGID.getStringValue(); }

  /**
   * ORACLE_OC4J_INSTANCENAME
   */
  public static String getOracleOc4jInstanceName() { return OC4JProperties.ORACLE_OC4J_INSTANCENAME.getStringValue(); }

  /**
   * ORACLE_OC4J_GROUPNAME
   */
  public static String getOracleOc4jGroupName() { return OC4JProperties.ORACLE_OC4J_GROUPNAME.getStringValue(); }

  /**
   * ORACLE_OC4J_ISLANDNAME
   */  
  public static String getOracleOc4JIslandName() { return OC4JProperties.ORACLE_OC4J_ISLANDNAME.getStringValue(); }
  
  /**
   * The ONS identifiers in this group are all returned as Strings, while the ping interval between
   * them is the only int.
   */
  public static String getOracleOnsUID() { return OC4JProperties.ORACLE_ONS_UID.getStringValue(); }

  public static int getOpmnPingInterval() { return OC4JProperties.OPMNPINGINTERVAL.getIntValue(); }

  public static String getOracleOnsIndexID() { return OC4JProperties.ORACLE_ONS_INDEXID.getStringValue(); }

  public static String getOracleOnsClusterName() { return OC4JProperties.ORACLE_ONS_CLUSTERNAME.getStringValue(); }

  public static String getOracleOnsInstanceName() { return OC4JProperties.ORACLE_ONS_INSTANCENAME.getStringValue(); }

  /** disables lazy loading of beans found by primary key */
  public static boolean getFindByPrimaryKeyNoLazyLoading() { return OC4JProperties.FINDBYPRIMARYKEY_NOLAZYLOADING.getBooleanValue(); }

  /**
  * Disables lazy loading of beans found in a custom finder method.
  */
  public static boolean getCustomFinderMethodNoLazyLoading() { return OC4JProperties.CUSTOMFINDERMETHOD_NOLAZYLOADING.getBooleanValue(); }

  /** allow zero values in primary keys */
  public static boolean getAllowZeroInPK() { return OC4JProperties.ALLOWZEROINPK.getBooleanValue(); }

  /**
   * Boolean scheduling-thread flag; like the user-thread flag below it has no setter, so it cannot
   * be changed through this class.
   */
  public static boolean getOracleAuroraJemSchedulingThreads() {
    return OC4JProperties.ORACLE_AURORA_JEM_SCHEDULING_THREADS.getBooleanValue();
  }

  public static boolean getOc4jUserThreads() {
    return OC4JProperties.OC4J_USERTHREADS.getBooleanValue();
  }
  
  /**
   * Reads the lazy secure-random creation flag as a boolean; any default comes from the entry, not
   * from this class.
   */
  public static boolean getOc4jDeveloperLazySecureRandomCreation() {
    return OC4JProperties.OC4J_DEVELOPER_LAZYSECURERANDOMCREATION.getBooleanValue();
  }
  
  public static boolean getOracleCtsUseCtsFlags() {
    return OC4JProperties.ORACLE_CTS_USECTSFLAGS.getBooleanValue();
  }
  
  /**
   * Boolean read of the fatal-error exit flag; this class only reports it and takes no action on
   * it.
   */
  public static boolean getFatalErrorExit() {
  	return OC4JProperties.FATAL_ERROR_EXIT.getBooleanValue();
  }
  
  public static boolean getThreadMonitorDebug() { return OC4JProperties.THREAD_MONITOR_DEBUG.getBooleanValue(); }
	/**
	 * The debug-style setters here (thread monitor, query debug, container profile, zip, metric
	 * and services debug) all write the system property as "true" or "false" under the entry's
	 * name.
	 */
	public static void setThreadMonitorDebug(boolean aTHREAD_MONITOR_DEBUG) {
  	System.setProperty(OC4JProperties.THREAD_MONITOR_DEBUG.getName(), String.valueOf(aTHREAD_MONITOR_DEBUG));
  }
	public static boolean getForceRedeployment() { return OC4JProperties.FORCE_REDEPLOYMENT.getBooleanValue(); }
	
	public static boolean getOpmnQueryDebug() { return OC4JProperties.OPMN_QUERY_DEBUG.getBooleanValue(); }
	public static void setOpmnQueryDebug(boolean aOPMN_QUERY_DEBUG) {
  	System.setProperty(OC4JProperties.OPMN_QUERY_DEBUG.getName(), String.valueOf(aOPMN_QUERY_DEBUG));
  }
	
	public static boolean getContainerProfile() { return OC4JProperties.CONTAINER_PROFILE.getBooleanValue(); }
	public static void setContainerProfile(boolean aCONTAINER_PROFILE) {
  	System.setProperty(OC4JProperties.CONTAINER_PROFILE.getName(), String.valueOf(aCONTAINER_PROFILE));
  }
	
	/**
	 * Two independent boolean flags, read on each call with no caching in this class.
	 */
	public static boolean getAssociateUserToThread() { return OC4JProperties.ASSOCIATEUSERTOTHREAD.getBooleanValue(); }
	public static boolean getOutUsage() { return OC4JProperties.OUT_USAGE.getBooleanValue(); }
	
	public static boolean getTraceContainsDirectory() { return OC4JProperties.TRACE_CONTAINS_DIRECTORY.getBooleanValue(); }

	public static boolean getClusterDebug() { return OC4JProperties.CLUSTER_DEBUG.getBooleanValue(); }
	
	/**
	 * XML validation and rewrite are separate entries, so one can be enabled without the other.
	 */
	public static boolean getXmlValidate() { return OC4JProperties.XML_VALIDATE.getBooleanValue(); }
	
	public static boolean getXmlRewrite() { return OC4JProperties.XML_REWRITE.getBooleanValue(); }
	
	public static boolean getPollFiles() { return OC4JProperties.POLL_FILES.getBooleanValue(); }

	public static boolean getZipDebug() {	return OC4JProperties.ZIP_DEBUG.getBooleanValue(); }
	public static void setZipDebug(boolean aZIP_DEBUG) {
  	System.setProperty(OC4JProperties.ZIP_DEBUG.getName(), String.valueOf(aZIP_DEBUG));
  }
	
	/**
	 * Cluster thread priority and failover delay are returned as raw ints; no clamping to
	 * Thread.MIN_PRIORITY..MAX_PRIORITY and no unit conversion happens here.
	 */
	public static int getClusterThreadPriority() { return OC4JProperties.CLUSTER_THREAD_PRIORITY.getIntValue(); }
	public static int getClusterFailoverDelay() { return OC4JProperties.CLUSTER_FAILOVER_DELAY.getIntValue(); }
	
	public static boolean getDoNotUndeployPrevious() { return OC4JProperties.DO_NOT_UNDEPLOY_PREVIOUS.getBooleanValue(); }

	/**
	 * Returned as an int, not a boolean, so callers compare it numerically.
	 */
	public static int getOracleMDBFastUndeploy() { return OC4JProperties.ORACLE_MDB_FASTUNDEPLOY.getIntValue(); }

	/**
	 * The three stdstream rotation settings (file size, rotate time, file count) are all Strings,
	 * so conversion to numbers is left to the caller.
	 */
	public static String getStdstreamFilesize() { return OC4JProperties.STDSTREAM_FILESIZE.getStringValue(); }
	
	public static String getStdstreamRotatetime() { return OC4JProperties.STDSTREAM_ROTATETIME.getStringValue(); }
	
	public static String getStdstreamFilenumber() { return OC4JProperties.STDSTREAM_FILENUMBER.getStringValue(); }

  	public static boolean getOc4jMetricDebug() { return OC4JProperties.OC4J_METRIC_DEBUG.getBooleanValue(); }
  	public static void setOc4jMetricDebug(boolean aOC4J_METRIC_DEBUG) {
  	System.setProperty(OC4JProperties.OC4J_METRIC_DEBUG.getName(), String.valueOf(aOC4J_METRIC_DEBUG));
  }
    /**
     * Int read of the initial metric setting; it has no setter, unlike the metric debug flag
     * above.
     */
    public static int getOc4jMetricInitial() { return OC4JProperties.OC4J_METRIC_INITIAL.getIntValue(); }
    
    public static boolean getOPMNServicesDebug() { return OC4JProperties.OC4J_OPMN_SERVICES_DEBUG.getBooleanValue(); }
    /**
     * Writes "true" or "false" under the services-debug entry's name, matching the other debug
     * setters.
     */
    public static void setOPMNServicesDebug(boolean aOC4J_OPMN_SERVICES_DEBUG) {
      System.setProperty(OC4JProperties.OC4J_OPMN_SERVICES_DEBUG.getName(), String.valueOf(aOC4J_OPMN_SERVICES_DEBUG));
    }
    
    /**
     * Int count returned unchecked, so zero or negative values pass straight through to the
     * caller.
     */
    public static int getAutoUnpackLockCount() { return OC4JProperties.OC4J_AUTOUNPACKLOCKCOUNT.getIntValue(); }    		
}
