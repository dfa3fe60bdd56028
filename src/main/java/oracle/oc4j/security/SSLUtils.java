package oracle.oc4j.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class
SSLUtils
implements SSLUtilValues
{
  /**
   * The bundle class is resolved lazily and kept in a static field, so the lookup by name happens
   * only while that field is null.
   */
  private static java.util.logging.Logger s_customerFacingLogger =
    oracle.j2ee.util.CustomerLogger.getLogger
    ( "oracle.j2ee.security.oc4j", 
      (SSLUtils.securityMessageBundleClass == null 
        ? (securityMessageBundleClass = classForName ("oracle.j2ee.security.SecurityMessageBundle"))
        : SSLUtils.securityMessageBundleClass).getName() );

  public  static final String DEFAULT_SECURE_PROPERTIES_FILE_LOCATION = "ejb_sec.properties";
  public  static final String DEFAULT_PROP_PREFIX_TAG = "oc4j";

  /**
   * These are property names that are organized as "<prefix>.<category>.<property name>".
   * They may be searched for without either the prefix nor category.
   */
  public  static final String KEYSTORE_LOC_PROP = "keyStoreLoc";
  public  static final String KEYSTORE_PASS_PROP = "keyStorePass";
  public  static final String TRUSTSTORE_LOC_PROP = "trustStoreLoc";
  public  static final String TRUSTSTORE_PASS_PROP = "trustStorePass";
  public  static final String NEEDS_CLIENT_AUTH_PROP = "enable.clientauth";
  /**
   * These property names are looked up as they are, without prefix or category.
   */
  public  static final String SSL_PROVIDER_PROP = "ssl.provider";
  public  static final String SOCKET_FACTORY_PROP = "ssl.socket.factory";
  public  static final String STORE_TYPE_PROP = "ssl.storeType";
  
  public  static final String [] ALL_PROPS = {
    KEYSTORE_LOC_PROP,  KEYSTORE_PASS_PROP,  TRUSTSTORE_LOC_PROP,  TRUSTSTORE_PASS_PROP,  
    NEEDS_CLIENT_AUTH_PROP,  SSL_PROVIDER_PROP,  SOCKET_FACTORY_PROP,  STORE_TYPE_PROP
  };

  /**
   * Holds an absolute path once the file has been found; reset() clears it so the next lookup
   * searches again.
   */
  private static String         m_cachedEjbSecFileLocation = null;
  private static final String   CONFIG_DIR_NAME = "config";

  /**
   * This may be called to make sure the values are re-resolved.
   */
  public static void
  reset()
  {
    m_cachedEjbSecFileLocation = null;
  }

  public static Values
  getDefaultValues()
    throws IOException
  {
    return getDefaultValues (null, true);
  }

  /**
   * The default values consider the location of the ejb_sec.properties
   * as well as the key/trust store values from the JSSE system properties.
   * @param propCategory -- can be null
   * @param considerEjbSecProperties -- defaults to true
   */
  public static Values
  getDefaultValues (String propCategory, boolean considerEjbSecProperties)
    throws IOException
  {
    // With considerEjbSecProperties false no file is read, so values come only from the JSSE
    // system property overrides.
    return getValues (null, (considerEjbSecProperties ? getDefaultPropertiesFileLocation() : null), 
                      DEFAULT_PROP_PREFIX_TAG, propCategory, getOverrides());
  }

  public static Values
  getDefaultValues (String propCategory)
    throws IOException
  {
    return getValues (null, getDefaultPropertiesFileLocation(), DEFAULT_PROP_PREFIX_TAG, propCategory, getOverrides());
  }

  public static String
  getDefaultPropertiesFileLocation()
  {

    if (null != m_cachedEjbSecFileLocation) {
      return m_cachedEjbSecFileLocation;
    }

    String defaultLoc = null;

    StringBuffer buff;
    // Without a J2EE home the file is looked for in the working directory first, then in its
    // config subdirectory.
    if (null == com.dorbevel.util.OC4JRuntimeProperties.getJ2eeHomeDir()) {
      buff = new StringBuffer (80).append ('.').append (File.separator);
      buff.append (DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
      defaultLoc = buff.toString();
      File ejbSecFile = new File (defaultLoc);
      // If neither candidate exists, the path in the working directory is returned uncached, not
      // the config one.
      if (!ejbSecFile.exists()) {
        buff.setLength (0);
        buff = new StringBuffer (80).append ('.').append (File.separator).append(CONFIG_DIR_NAME).append (File.separator);
        buff.append (DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
      }
    } else {
      buff = getJ2eeConfigDir();
      buff.append (DEFAULT_SECURE_PROPERTIES_FILE_LOCATION);
      defaultLoc = buff.toString();
    }

    File ejbSecFile = new File (buff.toString());
    if (ejbSecFile.exists()) {
      m_cachedEjbSecFileLocation = ejbSecFile.getAbsolutePath();
      return m_cachedEjbSecFileLocation;
    }

    return defaultLoc;

  }

  static StringBuffer
  getJ2eeConfigDir()
  {
    StringBuffer buff = new StringBuffer (80);
    // The Oracle J2EE home takes precedence over the J2EE home directory; with neither set,
    // "./config/" is used.
    if (null == com.dorbevel.util.OC4JRuntimeProperties.getOracleJ2eeHome()) {
      if (null == com.dorbevel.util.OC4JRuntimeProperties.getJ2eeHomeDir()) {
        buff.append ('.');
      } else {
        buff.append (com.dorbevel.util.OC4JRuntimeProperties.getJ2eeHomeDir());
      }
      buff.append (File.separator).append (CONFIG_DIR_NAME).append (File.separator);
    } else {
      buff.append (com.dorbevel.util.OC4JRuntimeProperties.getOracleJ2eeHome())
        .append (File.separator).append (CONFIG_DIR_NAME).append (File.separator);
    }
    return buff;
  }

  public static SSLUtilValues
  getOverrides()
  {
    // A new provider is made on each call, so the system properties are read at lookup time, not
    // cached.
    return new SSLUtilsForJSSE();
  }

  /**
   * This provides values using the following orders of precedence:
   *  1. Values already in the given map.
   *  2. Values from the override provider, if any.
   *  3. Props read from the given file.
   * @param values a map that we will fill; if null, create our own;
   * @param fileLocation -- may be null
   * @param propPrefix -- e.g. "oc4j"; if null, the default prefix is used
   * @param propCategory -- e.g. "client"; may be null
   */
  public static Values
  getValues
     (Values values, String fileLocation, String propPrefix, String propCategory, SSLUtilValues overrideValueProvider)
     throws IOException
  {
    Properties fileProps = new Properties();
    // A null or missing file gives an empty property set rather than an error; only a file that
    // exists but cannot be read throws.
    if (null != fileLocation) {
      File file = new File (fileLocation);
      if (file.exists()) {
	      FileInputStream fis = new FileInputStream (file);
	      fileProps.load (fis);
	      fis.close();
      }
    }

    return getValues (values, fileProps, propPrefix, propCategory, overrideValueProvider);

  }

  /**
   * This gets the values from the given props; only if props is null is
   * the ejb_sec.properties file consulted instead.
   */
  public static Values
  getValues
     (Values values, Hashtable props, String propPrefix, String propCategory, SSLUtilValues overrideValueProvider)
     throws IOException
  {

    // A null map falls back to the default file, which may itself be missing and then yields only
    // overrides.
    if (null == props) {
      return getValues (values, getDefaultPropertiesFileLocation(), propPrefix, propCategory, overrideValueProvider);
    }

    if (null == values) {
      values = new Values();
    }

    if (null == propPrefix) {
      propPrefix = DEFAULT_PROP_PREFIX_TAG;
    }

    /**
     * See if there's anything for the given propCategory...
     */
    StringBuffer propNameBase = new StringBuffer (40);
    // Category-qualified names are tried first; because put never replaces a key already set, the
    // first value found wins over the later, prefix-only pass.
    if ( (null != propPrefix) && (null != propCategory) ) {
      propNameBase.append (propPrefix).append ('.').append (propCategory).append ('.');
      putValues (values, props, propNameBase, overrideValueProvider);
    }

    /**
     * Fill in remaining defaults for the given propPrefix
     */
    propNameBase.setLength (0);
    if (null != propPrefix) {
      propNameBase.append (propPrefix).append ('.');
    }
    // With no category this is the only hierarchical pass, e.g. "oc4j.keyStoreLoc".
    putValues (values, props, propNameBase, overrideValueProvider);

    /**
     * The provider, socket factory and store type values are not prefixed.
     */
    putNonHierarchialValues (values, props, overrideValueProvider);

    return values;

  }

  private static void
  putNonHierarchialValues (Values values, Hashtable props, SSLUtilValues overrideValueProvider)
  {
    // Here the file value beats the override, which is the reverse of the order used by put.
    String propValue = getProperty (props, SSL_PROVIDER_PROP, 
                                    (null == overrideValueProvider ? null : overrideValueProvider.getProvider()) );
    if (values.containsKey (SSL_PROVIDER_PROP)) {
      // A value already in the map is kept.
    } else if (null == propValue) {
      values.remove (SSL_PROVIDER_PROP);
    } else {
      values.put (SSL_PROVIDER_PROP, propValue);
    }

    propValue = getProperty (props, SOCKET_FACTORY_PROP, 
                             (null == overrideValueProvider ? null : overrideValueProvider.getSocketFactory()) );
    if (values.containsKey (SOCKET_FACTORY_PROP)) {
      // A value already in the map is kept.
    } else if (null == propValue) {
      values.remove (SOCKET_FACTORY_PROP);
    } else {
      values.put (SOCKET_FACTORY_PROP, propValue);
    }

    propValue = getProperty (props, STORE_TYPE_PROP, 
                             (null == overrideValueProvider ? null : overrideValueProvider.getStoreType()) );
    if (values.containsKey (STORE_TYPE_PROP)) {
      // A value already in the map is kept.
    } else if (null == propValue) {
      values.remove (STORE_TYPE_PROP);
    } else {
      values.put (STORE_TYPE_PROP, propValue);
    }

  }

  private static String
  getProperty (Hashtable props, String key, String defaultValue)
  {
    String propValue = (String) props.get (key);
    if (null == propValue) {
      return defaultValue;
    }
    return propValue;
  }

  /**
   * The caller's buffer is restored to its original length after each lookup, so it can be reused
   * across calls.
   */
  private static void
  putValues (Values values, Hashtable props, StringBuffer propNameBase, SSLUtilValues overrideValueProvider)
  {

    /**
     * Fill in the key/trust store values. Values already present are kept.
     */
    put (values, props, propNameBase, KEYSTORE_LOC_PROP, 
         (null == overrideValueProvider ? null : overrideValueProvider.getKeyStoreLocation()) );
    put (values, props, propNameBase, KEYSTORE_PASS_PROP, 
         (null == overrideValueProvider ? null : overrideValueProvider.getKeyStorePassword()) );
    put (values, props, propNameBase, TRUSTSTORE_LOC_PROP, 
         (null == overrideValueProvider ? null : overrideValueProvider.getTrustStoreLocation()) );
    put (values, props, propNameBase, TRUSTSTORE_PASS_PROP, 
         (null == overrideValueProvider ? null : overrideValueProvider.getTrustStorePassword()) );

    put (values, props, propNameBase, NEEDS_CLIENT_AUTH_PROP, 
         (null == overrideValueProvider ? null : overrideValueProvider.getNeedsClientAuth()) );

  }

  private static void
  put (Values values, Hashtable props, StringBuffer propNameBase, String propName, String overrideValue)
  {

    // Keys already present are never overwritten, which gives the earlier pass or caller-supplied
    // values priority.
    if (values.containsKey (propName)) {
      return;
    }

    String propValue;

    /**
     * Overrides trump the props.
     */
    if (null != overrideValue) {
      values.put (propName, overrideValue);
      return;
    }

    /**
     * First try without the given base -- allows defaults to be use for a specific instance.
     */
    propValue = getProperty (props, propName, null);
    if (null != propValue) {
      values.put (propName, propValue);
      return;
    }

    /**
     * Now fill in remaining defaults
     */
    int baseLen = propNameBase.length();
    propNameBase.append (propName);
    propValue = getProperty (props, propNameBase.toString(), null);
    propNameBase.setLength (baseLen);
    if (null != propValue) {
      values.put (propName, propValue);
      return;
    }

  }

  public String getKeyStoreLocation() { return null; }
  public String getKeyStorePassword() { return null; }
  public String getTrustStoreLocation() { return null; }
  public String getTrustStorePassword() { return null; }
  /**
   * This base provider reports client auth as "false"; the other getters return null, meaning no
   * override.
   */
  public String getNeedsClientAuth() { return "false"; }

  public String getProvider() { return null; }
  public String getSocketFactory() { return null; }
  public String getStoreType() { return null; }

  public static class Values 
    extends Properties
    implements SSLUtilValues
  {
    /**
     * True when any key or trust store setting is present; client auth and the unprefixed values
     * are ignored.
     */
    public boolean isSpecified() {
      return null != getKeyStoreLocation() || null != getKeyStorePassword() || 
            null != getTrustStoreLocation() || null != getTrustStorePassword();
    }

    public String getKeyStoreLocation() { return getProperty (KEYSTORE_LOC_PROP); }
    public String getKeyStorePassword() { return getProperty (KEYSTORE_PASS_PROP); }
    public String getTrustStoreLocation() { return getProperty (TRUSTSTORE_LOC_PROP); }
    public String getTrustStorePassword() { return getProperty (TRUSTSTORE_PASS_PROP); }

     public String getNeedsClientAuth() { return getProperty (NEEDS_CLIENT_AUTH_PROP); }

    public String getProvider() { return getProperty (SSL_PROVIDER_PROP); }
    public String getSocketFactory() { return getProperty (SOCKET_FACTORY_PROP); }
    public String getStoreType() { return getProperty (STORE_TYPE_PROP); }

    public Values() {}

    /**
     * Only non-null values are copied, since Properties cannot hold null and putProperty removes
     * the key instead.
     */
    public Values (SSLUtilValues another) {
      if (null != another) {
        putProperty (KEYSTORE_LOC_PROP, another.getKeyStoreLocation());
        putProperty (KEYSTORE_PASS_PROP, another.getKeyStorePassword());
        putProperty (TRUSTSTORE_LOC_PROP, another.getTrustStoreLocation());
        putProperty (TRUSTSTORE_PASS_PROP, another.getTrustStorePassword());
        putProperty (NEEDS_CLIENT_AUTH_PROP, another.getNeedsClientAuth());
        putProperty (SSL_PROVIDER_PROP, another.getProvider());
        putProperty (SOCKET_FACTORY_PROP, another.getSocketFactory());
        putProperty (STORE_TYPE_PROP, another.getStoreType());
      }
    }

    void
    putProperty (String name, String value) {
      if (null == value) {
        remove (name);
      } else {
        setProperty (name, value);
      }
    }
  }

static java.lang.Class securityMessageBundleClass;
static java.lang.Class
classForName (java.lang.String _className) {
  try {
    return java.lang.Class.forName (_className);
    }
   catch (java.lang.ClassNotFoundException e) {
    // A missing class is raised as an Error, so the static initialiser of this class fails rather
    // than continuing.
    throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError ().initCause (e);
    }
  }

}
