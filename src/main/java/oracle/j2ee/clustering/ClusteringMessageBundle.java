/*
 * Supplies the message texts for the clustering log keys as a two-column table returned from
 * getContents, the method this class overrides from LogMessageBundle. Each row pairs a key from
 * ClusteringMessageIDs with a text whose {0} and {1} placeholders are filled from the parameters
 * ClusteringMessages passes when logging that key.
 */
package oracle.j2ee.clustering;

import oracle.j2ee.logging.ClusteringMessageIDs;
import oracle.j2ee.util.LogMessageBundle;

public class
ClusteringMessageBundle extends LogMessageBundle implements ClusteringMessageIDs
{
    /**
     * Placeholders must match the parameters passed for each key. The OPMN row uses {0} for the
     * host and {1} for the port, so warningInOpmnGetServers passes exactly two values. The
     * exception row has no placeholder and is logged with a Throwable instead.
     */
    private static final Object [][] CONTENTS =
    {
        {KEY_OPMN_GET_SERVERS_ERROR,
         "Error in obtaining server list from OPMN on host {0}:{1}.  " +
         "Please verify that OPMN is running."},
        {KEY_CLUSTERING_EXCEPTION,
         "Exception encountered"},
        {KEY_CLUSTERING_CONFIG,
         "Cluster Configuration: {0}"},
        {KEY_CLUSTERING_SERVICE_STARTED,
         "{0} Clustering service: {1} started"},
        {KEY_CLUSTERING_HTTP_SESSION_CREATED,
        "HTTP Clustering Session created with id = {0}"},
        {KEY_CLUSTERING_EJB_SESSION_CREATED,
        "EJB Clustering Session created with id = {0}"},
        {KEY_CLUSTERING_PERSISTENCE_SESSION_CREATED,
        "Persistence Clustering Session created with id = '{0}'"},
        {KEY_CLUSTERING_HTTP_SESSION_UPDATED,
        "HTTP Clustering Session {0} updated"},
        {KEY_CLUSTERING_EJB_SESSION_UPDATED,
        "EJB Clustering Session {0} updated"},
        {KEY_CLUSTERING_HTTP_SESSION_FAILOVER,
        "HTTP Session failover occurred for id {0}"},
        {KEY_CLUSTERING_EJB_SESSION_FAILOVER,
        "EJB Session failover occurred for id {0}"},
        {KEY_CLUSTERING_INVALIDATE_HTTP_SESSION,
        "Invalidating HTTP Session {0}"},
        {KEY_CLUSTERING_INVALIDATE_EJB_SESSION,
        "Invalidating/Removing EJB Session {0}"},
        {KEY_CLUSTERING_PERSIST_SESSION_TO_DB,
        "Persisting Session {0} to Database"},
        {KEY_CLUSTERING_RETRIEVE_SESSION_FROM_DB,
        "Retrieving Session {0} From Database"},
        {KEY_CLUSTERING_LOOKUP_ORMI_PEERS,
        "ORMI Peers found in cluster: {0}"},
        {KEY_CLUSTERING_LOOKUP_SECURE_ORMI_PEERS,
        "Secure ORMI Peers found in cluster: {0}"}
    };

    /**
     * Returns the shared static array itself, not a copy, so callers must not change its rows.
     */
    protected Object [][]
    getContents()
    {
        return CONTENTS;
    }
}
