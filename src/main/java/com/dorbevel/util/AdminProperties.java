package com.dorbevel.util;

public class AdminProperties {
    /**
     * @return if we should not undeploy the previous application.
     */
    public static boolean getDoNotUndeployPrevious ()
    {
        // Delegates to the shared property flag.
        return OC4JProperties.DO_NOT_UNDEPLOY_PREVIOUS.getBooleanValue ();
    }
}
