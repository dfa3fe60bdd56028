package oracle.j2ee.rmi;

import oracle.j2ee.logging.RMIMessageIDs;
import oracle.j2ee.util.LogMessageBundle;

/**
 * Resource bundle that maps each RMI message ID to its English text; the logger formats {n}
 * placeholders from the log call's parameters.
 */
public class
RMIMessageBundle extends LogMessageBundle implements RMIMessageIDs
{
    /**
     * The text of KEY_RMI_EXCEPTION_WITH_MESSAGE is only {0}, so the caller's message is the whole
     * line.
     */
    private static final Object [][] CONTENTS =
    {
        {KEY_RMI_EXCEPTION,
         "Exception encountered"},
        {KEY_RMI_EXCEPTION_WITH_MESSAGE,
         "{0}"},
        {KEY_RMI_REMOTE_BIND_FAILED,
         "Binding {0} to {1} on the remote server failed"},
        {KEY_RMI_EXCEPTION_FROM_REMOTE_SERVER,
         "Exception originates from the remote server"},
    };

    public Object[][] getContents()
    {
        // The shared array itself is returned, not a copy.
        return CONTENTS;
    }
}
