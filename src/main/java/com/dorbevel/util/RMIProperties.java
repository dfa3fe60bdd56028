/*
 * Static accessors that expose the RMI-related entries of a shared property-definition class as
 * typed values: booleans for debug, marshalling, propagation and context flags, and ints for ports
 * and the client connection timeout. Each getter delegates to the matching entry's typed read. The
 * three setters write a JVM system property named after that entry.
 */
package com.dorbevel.util;

public class RMIProperties {
	public static boolean getRmiAltMarshallDebug() { return OC4JProperties.RMI_ALT_MARSHALL_DEBUG.getBooleanValue(); } 	
	/**
	 * Writes String.valueOf of the flag, so the system property becomes "true" or "false"; the
	 * entry object itself is only asked for its name.
	 */
	public static void setRmiAltMarshallDebug(boolean aRMI_ALT_MARSHALL_DEBUG) {		
    System.setProperty(OC4JProperties.RMI_ALT_MARSHALL_DEBUG.getName(), String.valueOf(aRMI_ALT_MARSHALL_DEBUG));	}

	public static boolean getRmiAltMarshall() { return OC4JProperties.RMI_ALT_MARSHALL.getBooleanValue(); } 

	public static boolean getRmiVerbose() { return OC4JProperties.RMI_VERBOSE.getBooleanValue(); } 
	public static void setRmiVerbose(boolean aRMI_VERBOSE) {		
    System.setProperty(OC4JProperties.RMI_VERBOSE.getName(), String.valueOf(aRMI_VERBOSE));	}

	public static boolean getRmiDebug() { return OC4JProperties.RMI_DEBUG.getBooleanValue(); } 	
	public static void setRmiDebug(boolean aRMI_DEBUG) {		
    System.setProperty(OC4JProperties.RMI_DEBUG.getName(), String.valueOf(aRMI_DEBUG));	}
  	
	public static boolean getRmiDisablePropagation() { return OC4JProperties.RMI_DISABLEPROPAGATION.getBooleanValue(); } 

	/**
	 * Passed through as the entry's int with no range check or unit conversion in this class, as
	 * are the two port numbers below.
	 */
	public static int getRmiClientConnectionTimeout() { return OC4JProperties.RMI_CLIENT_CONNECTION_TIMEOUT.getIntValue(); } 
	
	public static int getPortRmi() { return OC4JProperties.PORT_RMI.getIntValue(); } 

	public static int getPortRmis() { return OC4JProperties.PORT_RMIS.getIntValue(); } 

	public static boolean getNoRMIContextCache() { return OC4JProperties.NORMICONTEXTCACHE.getBooleanValue(); }	

	public static boolean getLoadBalanceOnLookup() { return OC4JProperties.LOADBALANCEONLOOKUP.getBooleanValue(); } 

	public static boolean getDedicatedConnection() { return OC4JProperties.DEDICATED_CONNECTION.getBooleanValue(); } 

	public static boolean getDedicatedRMIContext() { return OC4JProperties.DEDICATED_RMICONTEXT.getBooleanValue(); } 
}
