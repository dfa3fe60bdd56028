package oracle.oc4j.security;

/**
 * The client auth and unprefixed getters are inherited, so this provider still returns "false" for
 * client auth and null for the rest.
 */
public class SSLUtilsForJSSE extends SSLUtils
{
  public SSLUtilsForJSSE() {}

  /**
   * Reads the standard JSSE system properties; a null result means no override for that value.
   */
  public String getKeyStoreLocation() { 
    String val = System.getProperty ("javax.net.ssl.keyStore");
    return val;
  }
  public String getKeyStorePassword() {
    String val = System.getProperty ("javax.net.ssl.keyStorePassword");
    return val;
  }
  public String getTrustStoreLocation() { 
    String val = System.getProperty ("javax.net.ssl.trustStore");
    return val;
  }
  public String getTrustStorePassword() {
    String val = System.getProperty ("javax.net.ssl.trustStorePassword");
    return val;
  }
 
}
