/*
 * Static read-only accessors for security settings held in a shared property-definition class,
 * each delegating to one entry's typed read. Provider, propagation, level, printing and encryption
 * settings come back as strings, the key-exchange bit length as an int, and the JACC,
 * policy-parser debug, privileged-execution and mixed user-manager settings as booleans. Unlike
 * the server and RMI accessors, this class has no setters.
 */
package com.dorbevel.util;

public class SecurityProperties {
    public static boolean getOracleOc4JSecurityJACC() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_JACC.getBooleanValue();
    }

    public static String getSSLProvider() {
        return OC4JProperties.SSL_PROVIDER.getStringValue();
    }

    public static String getSubjectPropagation() {
        return OC4JProperties.SUBJECT_PROPAGATION.getStringValue();
    }

    public static String getOracleOc4jSecurityLevel() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_LEVEL.getStringValue();
    }

    public static String getOracleOc4jSecurityManagerPrinting() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_MANAGER_PRINTING.getStringValue();
    }

    public static String getOracleOc4jSecurityManagerPrintingFile() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_MANAGER_PRINTING_FILE.getStringValue();
    }

    /**
     * Determine which diffie-hellman key size to use.
     */ 
    public static int getKeyExchangeBitLen() {
        // The bit length is returned unchecked, so any validation of allowed key sizes is up to
        // the caller.
        return OC4JProperties.KEYEXCH_BITLEN.getIntValue();
    }
    
    /**
     * Returns the name of the algorithm used for encryption.
     */
    public static String getEncryptionAlgorithm() {
        return OC4JProperties.ENCRYPTION_ALG.getStringValue();
    }
    
    public static boolean getPolicyParserDebug() {
        return OC4JProperties.POLICYPARSERDEBUG.getBooleanValue();
    }

    public static boolean getOracleOc4jSecurityUsedoprivileged() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_USEDOPRIVILEGED.getBooleanValue();
    }

    public static boolean getUserManagerMixed() {
        return OC4JProperties.ORACLE_OC4J_SECURITY_USERMANAGER_MIXED.getBooleanValue();
    }

}
