/*
 * Declares the string keys that link clustering log calls to their texts. As interface fields they
 * are implicitly public static final. ClusteringMessageBundle implements this interface, and
 * ClusteringMessages imports the keys statically.
 */
package oracle.j2ee.logging;

public interface
ClusteringMessageIDs
{
    /**
     * Each key here needs a matching row in the ClusteringMessageBundle table, and each value must
     * stay distinct, since the value is what the bundle is looked up by.
     */
    public String KEY_OPMN_GET_SERVERS_ERROR = "J2EE CLSTR-00001";
    public String KEY_CLUSTERING_EXCEPTION = "J2EE CLSTR-00002";
    public String KEY_CLUSTERING_CONFIG = "J2EE CLSTR-00003";
    public String KEY_CLUSTERING_SERVICE_STARTED = "J2EE CLSTR-00004";
    public String KEY_CLUSTERING_HTTP_SESSION_CREATED = "J2EE CLSTR-00005";
    public String KEY_CLUSTERING_EJB_SESSION_CREATED = "J2EE CLSTR-00006";
    public String KEY_CLUSTERING_PERSISTENCE_SESSION_CREATED =  "J2EE CLSTR-00007";
    public String KEY_CLUSTERING_HTTP_SESSION_UPDATED = "J2EE CLSTR-00008";
    public String KEY_CLUSTERING_EJB_SESSION_UPDATED = "J2EE CLSTR-00009";
    public String KEY_CLUSTERING_HTTP_SESSION_FAILOVER = "J2EE CLSTR-00010";
    public String KEY_CLUSTERING_EJB_SESSION_FAILOVER = "J2EE CLSTR-00011";
    public String KEY_CLUSTERING_INVALIDATE_HTTP_SESSION = "J2EE CLSTR-00012";
    public String KEY_CLUSTERING_INVALIDATE_EJB_SESSION = "J2EE CLSTR-00013";
    public String KEY_CLUSTERING_PERSIST_SESSION_TO_DB = "J2EE CLSTR-00014";
    public String KEY_CLUSTERING_RETRIEVE_SESSION_FROM_DB = "J2EE CLSTR-00015";
    public String KEY_CLUSTERING_LOOKUP_ORMI_PEERS = "J2EE CLSTR-00016";
    public String KEY_CLUSTERING_LOOKUP_SECURE_ORMI_PEERS = "J2EE CLSTR-00017";
}
