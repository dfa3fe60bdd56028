package oracle.j2ee.logging;

/**
 * Message IDs of the RMI client's transports (the HTTP tunnel), used both as keys of
 * RmiTransportMessageBundle and as the identifiers shown in the log output.
 */
public interface
RmiTransportMessageIDs
{
    /**
     * Numbered from 00101, so these IDs share the RMI prefix without clashing with RMIMessageIDs.
     */
    public String KEY_TUNNELED_AUTHORIZATION_HEADER = "J2EE RMI-00101";
    public String KEY_TUNNELED_REQUEST = "J2EE RMI-00102";
    public String KEY_TUNNELED_RESPONSE = "J2EE RMI-00103";
    public String KEY_TUNNEL_SSL_CONFIG_FAILURE = "J2EE RMI-00104";
}
