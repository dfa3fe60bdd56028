package oracle.j2ee.rmi;

import oracle.j2ee.logging.RmiTransportMessageIDs;
import oracle.j2ee.util.LogMessageBundle;

/**
 * Resource bundle that maps each RMI transport message ID to its English text; the logger formats
 * {n} placeholders from the log call's parameters.
 */
public class
RmiTransportMessageBundle extends LogMessageBundle implements RmiTransportMessageIDs
{
    /**
     * Placeholder order is fixed by RmiTransportMessages: {0} URL, {1} byte count and {2} hex dump
     * for a request; {0} status code, {1} byte count and {2} dump for a response.
     */
    private static final Object [][] CONTENTS =
    {
        {KEY_TUNNELED_AUTHORIZATION_HEADER,
         "Tunnelled RMI: the server asked for credentials; retrying with {0} authorization"},
        {KEY_TUNNELED_REQUEST,
         "Tunnelled RMI: posting {1} bytes to {0}:\n{2}"},
        {KEY_TUNNELED_RESPONSE,
         "Tunnelled RMI: response {0} with {1} bytes:\n{2}"},
        {KEY_TUNNEL_SSL_CONFIG_FAILURE,
         "Tunnelled RMI: the SSL configuration of the HTTPS connection failed"},
    };

    public Object[][] getContents()
    {
        // The shared array itself is returned, not a copy.
        return CONTENTS;
    }
}
