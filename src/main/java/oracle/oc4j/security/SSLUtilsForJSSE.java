/*
 * Reads key and trust store locations and passwords from the standard JSSE system properties;
 * SSLUtils.getOverrides returns it, so these values win over file properties.
 */
package oracle.oc4j.security;

public class SSLUtilsForJSSE extends SSLUtils
{
  public SSLUtilsForJSSE() {}

  public String getKeyStoreLocation() { 
    // Returns null when the system property is unset, which lets SSLUtils.put fall back to the
    // properties file.
    return System.getProperty ("javax.net.ssl.keyStore");
  }
  public String getKeyStorePassword() {
    return System.getProperty ("javax.net.ssl.keyStorePassword");
  }
  public String getTrustStoreLocation() { 
    return System.getProperty ("javax.net.ssl.trustStore");
  }
  public String getTrustStorePassword() {
    return System.getProperty ("javax.net.ssl.trustStorePassword");
  }
 
}
