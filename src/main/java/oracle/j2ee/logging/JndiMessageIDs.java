package oracle.j2ee.logging;

/**
 * Message IDs of the naming contexts, used both as keys of JndiMessageBundle and as the
 * identifiers shown in the log output.
 */
public interface
JndiMessageIDs
{
    /**
     * Each value is both a JndiMessageBundle key and the ID shown in the log, so changing one
     * value changes both.
     */
    public String KEY_JNDI_EXCEPTION = "J2EE JNDI-00001";
    public String KEY_JNDI_POSSIBLE_CIRCULAR_REFERENCE = "J2EE JNDI-00002";
    public String KEY_JNDI_INVALID_EJB_REFERENCE = "J2EE JNDI-00003";
    public String KEY_JNDI_INVALID_RESOURCE_ENV_REFERENCE = "J2EE JNDI-00004";
    public String KEY_JNDI_INVALID_RESOURCE_REFERENCE = "J2EE JNDI-00005";
    public String KEY_JNDI_INVALID_RESOURCE_REFERENCE_LOCATION = "J2EE JNDI-00006";
    public String KEY_JNDI_NO_TYPE_AT_LOCATION = "J2EE JNDI-00007";
    public String KEY_JNDI_MULTIPLE_REFERENCES = "J2EE JNDI-00008";
}
