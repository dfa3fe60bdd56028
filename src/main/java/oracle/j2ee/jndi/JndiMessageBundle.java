/*
 * Supplies one text for each key declared in JndiMessageIDs. JndiMessages logs those keys with
 * their parameters, and the logger looks the text up here.
 */
package oracle.j2ee.jndi;

import oracle.j2ee.logging.JndiMessageIDs;
import oracle.j2ee.util.LogMessageBundle;

/**
 * Resource bundle that maps each naming message ID to its English text; the logger formats {n}
 * placeholders from the log call's parameters.
 */
public class
JndiMessageBundle extends LogMessageBundle implements JndiMessageIDs
{
    /**
     * Each key of JndiMessageIDs has exactly one row; e.g.
     * warningNoTypeFoundAtLocation("javax.sql.DataSource", "jdbc/x") yields "No object of type
     * javax.sql.DataSource found at location jdbc/x".
     */
    private static final Object [][] CONTENTS =
    {
        {KEY_JNDI_EXCEPTION,
         "Exception encountered"},
        {KEY_JNDI_POSSIBLE_CIRCULAR_REFERENCE,
         "Reference {0} is not bound: its location {1} lies in java:comp/env and could refer to itself"},
        {KEY_JNDI_INVALID_EJB_REFERENCE,
         "Invalid EJB reference {0}"},
        {KEY_JNDI_INVALID_RESOURCE_ENV_REFERENCE,
         "Invalid resource environment reference {0}"},
        {KEY_JNDI_INVALID_RESOURCE_REFERENCE,
         "Invalid resource reference {0}"},
        {KEY_JNDI_INVALID_RESOURCE_REFERENCE_LOCATION,
         "No location found for resource reference {0}"},
        {KEY_JNDI_NO_TYPE_AT_LOCATION,
         "No object of type {0} found at location {1}"},
        {KEY_JNDI_MULTIPLE_REFERENCES,
         "More than one reference is declared under the name {0}"},
    };

    public Object[][] getContents()
    {
        return CONTENTS;
    }
}
