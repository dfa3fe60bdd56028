package com.dorbevel.util;

/**
 * Represents container for system.properties that owned by the EJB
 */
public class EJBProperties {
    //
    // Ejb Cache Manager 
    //

    public static boolean getCacheManagerDebug() {

        // Each getter reads the current value through OC4JProperties every time it is called, so a
        // setter's effect is seen on the next read.
        return OC4JProperties.CACHEMANAGER_DEBUG.getBooleanValue();

    }

    public static void setCacheManagerDebug(boolean
                                            aCACHEMANAGER_DEBUG) {

        // Setters write the JVM-wide system property under the same name the getter uses. This
        // affects every reader in the process.
        System.setProperty(OC4JProperties.CACHEMANAGER_DEBUG.getName(), String
                           .valueOf(aCACHEMANAGER_DEBUG));

    }

    public static int getCacheManagerDebugLevel() {

        // The int getters return whatever OC4JProperties yields for an unset or unparsable value.
        return OC4JProperties.CACHEMANAGER_DEBUG_LEVEL.getIntValue();

    }

    public static int getCacheManagerClearingMin() {

        return OC4JProperties.CACHEMANAGER_CLEARING_MIN.getIntValue();

    }

    //
    // DB Entity 
    //

    public static boolean getDBEntityDebug() {
        return OC4JProperties.DBENTITYDEBUG.getBooleanValue();
    }

    public static void setDBEntityDebug(boolean aDBENTITYDEBUG) {

        System.setProperty(OC4JProperties.DBENTITYDEBUG.getName(), String
                           .valueOf(aDBENTITYDEBUG));

    }

    public static boolean getDBEntityHomeDebug() {

        return OC4JProperties.DBENTITYHOMEDEBUG.getBooleanValue();

    }

    public static void setDBEntityHomeDebug(boolean aDBENTITYHOMEDEBUG) {

        System.setProperty(OC4JProperties.DBENTITYHOMEDEBUG.getName(), String
                           .valueOf(aDBENTITYHOMEDEBUG));

    }

    public static boolean getDBEntityObjectDebug() {

        return OC4JProperties.DBENTITYOBJECTDEBUG.getBooleanValue();

    }


    public static void setDBEntityObjectDebug(boolean
                                              aDBENTITYOBJECTDEBUG) {

        System.setProperty(OC4JProperties.DBENTITYOBJECTDEBUG.getName(),
                           String.valueOf(aDBENTITYOBJECTDEBUG));

    }

    //
    // ejbdeploy
    //

    public static boolean getEJBDeployInBatch() {
        // Read-only flag. No setter is offered for this setting.
        return OC4JProperties.EJBDEPLOY_BATCH.getBooleanValue();
    }

    public static boolean getEJBDeploySingleThread() {
        return OC4JProperties.EJBDEPLOY_SINGLETHREAD.getBooleanValue();
    }

    public static boolean getOracleArrayListDeepCopy() {

        return OC4JProperties.ORACLE_ARRAYLIST_DEEPCOPY.getBooleanValue();

    }

    public static boolean getOracleVectorDeepCopy() {

        return OC4JProperties.ORACLE_VECTOR_DEEPCOPY.getBooleanValue();

    }

    public static String getEJBSFSBInitID() {

        // Read-only string setting from OC4JProperties.
        return OC4JProperties.EJB_SFSB_INIT_ID.getStringValue();

    }

    //
    // IIOP server side debug
    //
    public static  boolean getIIOPDebug() {

        return OC4JProperties.IIOP_DEBUG.getBooleanValue();

    }

    public static void setIIOPDebug(boolean aIIOP_DEBUG) {

        System.setProperty(OC4JProperties.IIOP_DEBUG.getName(), String
                           .valueOf(aIIOP_DEBUG));

    }

    public static boolean getKeepIIOPCode() {


        return OC4JProperties.KEEPIIOPCODE.getBooleanValue();

    }

    public static boolean getGenerateIIOP() {

        return OC4JProperties.GENERATEIIOP.getBooleanValue();

    }

    /**
     * The getter name keeps its spelling because callers bind to it.
     */
    public static boolean getIIOPVeborse() {

        return OC4JProperties.IIOP_VERBOSE.getBooleanValue();

    }

    //
    // EJB Compiler Debug
    //
    public static boolean getDebugIIOPWrapperCode() {

        return OC4JProperties.DEBUGIIOPWRAPPERCODE.getBooleanValue();
    }

    public static void setDebugIIOPWrapperCode(boolean aDEBUGIIOPWRAPPERCODE) {

        System.setProperty(OC4JProperties.DEBUGIIOPWRAPPERCODE.getName(), String
                           .valueOf(aDEBUGIIOPWRAPPERCODE));

    }

    //
    // EJBQL
    //

    /**
     * returns the flag indicating if EJBQL tracing will be done
     *
     * @returns boolean true if EJBQL tracing is enabled, false otherwise
     */
    public static boolean getEJBQLTrace() {

        return OC4JProperties.EJBQL_TRACE.getBooleanValue();
    }

    /**
     * sets the flag indicating if EJBQL tracing will be done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLTrace(boolean aEJBQL_TRACE) {

        System.setProperty(OC4JProperties.EJBQL_TRACE.getName(), String
                           .valueOf(aEJBQL_TRACE));

    }

    /**
     * returns the flag indicating if the SQL 'define column type' will
     * be used during EJBQL processing
     *
     * @returns boolean true if the SQL 'define column type' will be
     * used, false otherwise
     */
    public static boolean getDefineColumnType() {

        return OC4JProperties.DEFINECOLUMNTYPE.getBooleanValue();

    }


    public static boolean getDisableEJBQL() {

        return OC4JProperties.DISABLE_EJBQL.getBooleanValue();

    }

    /** returns the flag indicating if EJB 3 support should be
     * enabled
     *
     * @returns boolean true if will be used
     */
    public static boolean getEJB30() {

        return OC4JProperties.EJB3.getBooleanValue();

    }

    public static boolean getAssociateUsingThirdTable() {

        return OC4JProperties.ASSOCIATEUSINGTHIRDTABLE.getBooleanValue();

    }


    //
    // EJBQL_DEBUG_PMDEPLOYERIMPL
    //

    /**
     * returns the flag indicating if EJBQL_DEBUG_PMDEPLOYERIMPL will be done
     *
     * @returns boolean true if EJBQL tracing is enabled, false otherwise
     */
    public static boolean getEJBQLDebugPMDeployerImpl() {

        return OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPL.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJBQL_DEBUG_PMDEPLOYERIMPL will be done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLDebugPMDeployerImpl(boolean
                                                   aEJBQL_DEBUG_PMDEPLOYERIMPL) {

        System.setProperty(OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPL.getName(),
                           String.valueOf(aEJBQL_DEBUG_PMDEPLOYERIMPL));

    }


    //
    // EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES
    //

    /**
     * returns the flag indicating if EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES is done
     *
     * @returns boolean true if EJBQL trace is on, false otherwise
     */
    public static boolean getEJBQLDebugPMDeployerImplGetNames() {
        return OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES.getBooleanValue();
    }

    /**
     * sets the flag indicating if EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES is done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLDebugPMDeployerImplGetNames(boolean
            aEJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES) {

        System.setProperty(OC4JProperties.EJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES.getName(),
                           String.valueOf(aEJBQL_DEBUG_PMDEPLOYERIMPLGETNAMES));

    }

    //
    // EJBQL_DEBUG_SQLGENERATOR
    //

    /**
     * returns the flag indicating if EJBQL_DEBUG_SQLGENERATOR.
     *
     * @returns boolean true if EJBQL tracing is enabled, false otherwise
     */
    public static boolean getEJBQLDebugSQLGenerator() {

        return OC4JProperties.EJBQL_DEBUG_SQLGENERATOR.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJBQL_DEBUG_SQLGENERATOR will be done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLDebugSQLGenerator(boolean
                                                 aEJBQL_DEBUG_SQLGENERATOR) {

        System.setProperty(OC4JProperties.EJBQL_DEBUG_SQLGENERATOR.getName(),
                           String.valueOf(aEJBQL_DEBUG_SQLGENERATOR));

    }

    //
    // EJBQL_DEBUG_SQLGENERATOR_INOUT
    //

    /**
     * returns the flag indicating if EJBQL_DEBUG_SQLGENERATOR_INOUT.
     *
     * @returns boolean true if EJBQL tracing is enabled, false otherwise
     */
    public static boolean getEJBQLDebugSQLGeneratorInOut() {

        return OC4JProperties.EJBQL_DEBUG_SQLGENERATOR_INOUT.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJBQL_DEBUG_SQLGENERATOR_INOUT will be done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLDebugSQLGeneratorInOut(boolean
            aEJBQL_DEBUG_SQLGENERATOR_INOUT) {

        System.setProperty(OC4JProperties.EJBQL_DEBUG_SQLGENERATOR_INOUT.getName(),
                           String.valueOf(aEJBQL_DEBUG_SQLGENERATOR_INOUT));

    }

    //
    // EJBQL_DEBUG_PERSISTENCEDESCRIPTOR
    //

    /**
     * returns the flag indicating if EJBQL_DEBUG_PERSISTENCEDESCRIPTOR.
     *
     * @returns boolean true if EJBQL tracing is enabled, false otherwise
     */
    public static boolean getEJBQLDebugPersistenceDescriptor() {

        return OC4JProperties.EJBQL_DEBUG_PERSISTENCEDESCRIPTOR.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJBQL_DEBUG_PERSISTENCEDESCRIPTOR will be done
     *
     * @param boolean true to enable EJBQL trace, false to disable it
     */
    public static void setEJBQLDebugPersistenceDescriptor(boolean
            aEJBQL_DEBUG_PERSISTENCEDESCRIPTOR) {

        System.setProperty(OC4JProperties.EJBQL_DEBUG_PERSISTENCEDESCRIPTOR.getName(),
                           String.valueOf(aEJBQL_DEBUG_PERSISTENCEDESCRIPTOR));
    }


    //
    // EJB_DEBUG_STATE
    //

    /**
     * returns the flag indicating if EJB_DEBUG_STATE.
     *
     * @returns boolean true if EJB tracing is enabled, false otherwise
     */
    public static boolean getEJBDebugState() {

        return OC4JProperties.EJB_DEBUG_STATE.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJB_DEBUG_STATE will be done
     *
     * @param boolean true to enable EJB trace, false to disable it
     */
    public static void setEJBDebugState(boolean
                                        aEJB_DEBUG_STATE) {

        System.setProperty(OC4JProperties.EJB_DEBUG_STATE.getName(),
                           String.valueOf(aEJB_DEBUG_STATE));

    }

    //
    // EJB_CLUSTER_DEBUG
    //

    /**
     * returns EJB_CLUSTER_DEBUG.
     *
     * @returns EJB_CLUSTER_DEBUG true if cluster debugging is enabled, false otherwise
     */
    public static boolean getEjbClusterDebug() {

        return OC4JProperties.EJB_CLUSTER_DEBUG.getBooleanValue();

    }

    /**
     * sets the flag indicating if EJB_CLUSTER_DEBUG will be done
     *
     * @param boolean true to enable EJB trace, false to disable it
     */
    public static void setEjbClusterDebug(boolean aEJB_CLUSTER_DEBUG) {

        System.setProperty(OC4JProperties.EJB_CLUSTER_DEBUG.getName(), String
                           .valueOf(aEJB_CLUSTER_DEBUG));

    }


    public static boolean getUseJAAS() {

        return OC4JProperties.USE_JAAS.getBooleanValue();

    }

    public static boolean getLookupOnDemand() {

        return OC4JProperties.LOOKUPONDEMAND.getBooleanValue();

    }

    //
    // Misc stuff
    //

    public static boolean getEjbDebugVerbose() {

        return OC4JProperties.EJB_DEBUG_VERBOSE.getBooleanValue();

    }

    public static int getDefaultBatchSize() {

        return OC4JProperties.DEFAULTBATCHSIZE.getIntValue();

    }

    public static int getEjbtaskInterval() {

        return OC4JProperties.EJBTASK_INTERVAL.getIntValue();

    }

    /**
     * Returns the configured name of the EJB persistence manager.
     */
    public static String getOc4jEjbPmName() {

        return OC4JProperties.OC4J_EJB_PM_NAME.getStringValue();

    }

    public static void setOc4jEjbPmName(String aOC4J_EJB_PM_NAME) {

        // String.valueOf turns a null name into the text "null" rather than clearing the property.
        System.setProperty(OC4JProperties.OC4J_EJB_PM_NAME.getName(), String
                           .valueOf(aOC4J_EJB_PM_NAME));

    }
    /**
     * Returns the name of the default persistence provider.
     */
    public static String getDefaultPersistenceProvider() {
      return OC4JProperties.DEFAULT_PERSISTENCE_PROVIDER.getStringValue();
    }

    public static void setDefaultPersistenceProvider(String aDEFAULT_PERSISTENCE_PROVIDERNAME) {
      // A null argument is stored as the text "null".
      System.setProperty(OC4JProperties.DEFAULT_PERSISTENCE_PROVIDER.getName(), String.valueOf(aDEFAULT_PERSISTENCE_PROVIDERNAME));
    }


}
