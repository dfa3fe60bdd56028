package oracle.j2ee.logging;

/**
 * Message IDs of the RMI client, used both as keys of RMIMessageBundle and as the identifiers
 * shown in the log output.
 */
public interface
RMIMessageIDs
{
    /**
     * Each value is both an RMIMessageBundle key and the ID shown in the log.
     */
    public String KEY_RMI_EXCEPTION = "J2EE RMI-00001";
    public String KEY_RMI_EXCEPTION_WITH_MESSAGE = "J2EE RMI-00002";
    public String KEY_RMI_REMOTE_BIND_FAILED = "J2EE RMI-00003";
    public String KEY_RMI_EXCEPTION_FROM_REMOTE_SERVER = "J2EE RMI-00004";
}
