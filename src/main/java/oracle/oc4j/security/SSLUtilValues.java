package oracle.oc4j.security;

/**
 * A source of SSL settings: key and trust store locations and passwords, whether client
 * authentication is needed, the security provider, the socket factory and the store type.
 * A null value means that this source does not set it.
 */
public interface SSLUtilValues
{
    String getKeyStoreLocation();

    String getKeyStorePassword();

    String getTrustStoreLocation();

    String getTrustStorePassword();

    /**
     * A string rather than a boolean, so null can mean unset, as it does for the others.
     */
    String getNeedsClientAuth();

    String getProvider();

    String getSocketFactory();

    String getStoreType();
}
