package com.dorbevel.util;

/**
 * Static accessors for selected OC4J runtime properties.
 */
public class OC4JRuntimeProperties {

    //
    // get/setDontUseMemoryArchive methods
    public static boolean getDontUseMemoryArchive() {
        return OC4JProperties.ORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE.getBooleanValue();
    }

    public static void setDontUseMemoryArchive(boolean aORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE) {
        // Sets the property the getter reads, and the JVM system property of the same name.
        OC4JProperties.ORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE.setBooleanValue(aORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE);
        System.setProperty(OC4JProperties.ORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE.getName(),
                                String.valueOf(aORACLE_J2EE_DONT_USE_MEMORY_ARCHIVE));
    }

    /**
     * Returns the value of the KEEPDEPLOYEDFILES property
     */
    public static boolean getKeepDeployedFiles() {
        return OC4JProperties.KEEPDEPLOYEDFILES.getBooleanValue();
    }


    /**
     * Returns the value of the ORACLE_J2EE_CONTAINER_NAME property
     */
    public static String getOracleJ2eeContainerName() {
        // Like the other string getters here, may return null when neither a value nor a default
        // is set.
        return OC4JProperties.ORACLE_J2EE_CONTAINER_NAME.getStringValue();
    }


    /**
     * Returns the value of the OC4J_TOOLS_JAR_PATH property
     */
    public static String getOc4jToolsJarPath() {
        return OC4JProperties.OC4J_TOOLS_JAR_PATH.getStringValue();
    }


    /**
     * Returns the value of the ORACLE_J2EE_HOME property
     */
    public static String getOracleJ2eeHome() {
        return OC4JProperties.ORACLE_J2EE_HOME.getStringValue();
    }


    /**
     * Returns the value of the J2EE_HOME_DIR property
     */
    public static String getJ2eeHomeDir() {
        return OC4JProperties.J2EE_HOME_DIR.getStringValue();
    }


    /**
     * Returns the value of the ORACLE_ONS_ORACLEHOME property
     */
    public static String getOracleOnsOraclehome() {
        return OC4JProperties.ORACLE_ONS_ORACLEHOME.getStringValue();
    }


    /**
     * Returns the value of the ORACLE_HOME property
     */
    public static String getOracleHome() {
        return OC4JProperties.ORACLE_HOME.getStringValue();
    }


    /**
     * Returns the value of the ORACLE_OC4J_LOCALHOME property
     */
    public static String getOracleOc4jLocalhome() {
        return OC4JProperties.ORACLE_OC4J_LOCALHOME.getStringValue();
    }
}
