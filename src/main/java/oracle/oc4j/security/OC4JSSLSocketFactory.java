/*
 * Builds SSL socket factories from per-category SSLUtils.Values settings. It loads key and trust
 * stores from file paths or URLs, turns them into key and trust managers, and initializes a TLS
 * SSLContext whose sockets get client-auth settings applied. A static map holds factories
 * registered per category; getDefault reads it under a lock and otherwise builds a fresh,
 * unregistered factory. Each instance builds its stores, managers and context lazily, once, in
 * synchronized getters: getSSLContext first sets up provider defaults, then builds the key manager
 * (loading the key store) and the trust manager (loading the trust store). Hostname checks
 * delegate to the platform default verifier.
 */
package oracle.oc4j.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.j2ee.util.TraceLogger;

public class OC4JSSLSocketFactory implements HostnameVerifier {

    /**
     * Used by the instance getSSLContext, and by the static overload when it is given a null
     * protocol.
     */
    public static final String DEFAULT_PROTOCOL = "TLS";

    /**
     * Both getPassword overloads hand out this same array instance to every caller whose password
     * is null.
     */
    public static final char[] DEFAULT_PASSWORD = "".toCharArray();

    /**
     * Class name set as ssl.provider for .p12 stores that have no provider; because it contains a
     * dot, isInitializationNeeded then makes initSecurityProvider load and register it.
     */
    public static final String ORACLE_SECURITY_PROVIDER =
        "oracle.security.pki.OraclePKIProvider";

    /**
     * Chosen by getAlgorithm when no algorithm is given and the store type equals PKCS12 in any
     * letter case.
     */
    public static final String DEFAULT_ORACLE_KEY_ALGORITHM = "OracleX509";

    public static final String PKCS12 = "PKCS12";

    public static final String WALLET_FILE_EXT = ".p12";

    /**
     * configureSocket applies this list only when isAnonymousPermitted returns true, which it
     * never does here.
     */
    public static final String[] s_anonCipherSuites =
    {
        "SSL_DH_anon_WITH_RC4_128_MD5"      // TLS_DH_anon_WITH_RC4_128_MD5
    };

    private static Logger s_logger = TraceLogger.getLogger(OC4JSSLSocketFactory.class);

    /**
     * createSocket removes the registration under this name when socket creation fails; it is null
     * for factories made by createSSLSocketFactory.
     */
    private String m_categoryName;

    /**
     * initSecurityProvider writes ssl.storeType and ssl.provider into this object, so getters
     * called afterwards see those defaults.
     */
    private SSLUtils.Values m_sslConfigValues;

    private KeyStore m_keyStore;

    /**
     * Set only once getTrustStore has loaded a store; needPeerAuth reads it directly, so it stays
     * null until the SSL context has been built.
     */
    private KeyStore m_trustStore;;

    private KeyManager[] m_keyManager;

    private TrustManager[] m_trustManager;

    private SSLContext m_sslContext;

    /**
     * Maps category name to registered factory; every static accessor synchronizes on the map
     * itself before touching it.
     */
    private static HashMap m_instancesByCategory = new HashMap();

    public OC4JSSLSocketFactory(String categoryName, SSLUtilValues values) {
        m_categoryName = categoryName;
        m_sslConfigValues = new SSLUtils.Values(values);
    }

    /**
     * The returned factory is not stored in the map, so each call for an unregistered category
     * builds a new factory that later loads its stores again.
     */
    public static OC4JSSLSocketFactory getDefault(String categoryName)
        throws IOException {
        // return the factory registered for this category, if any.
        synchronized(m_instancesByCategory) {

            OC4JSSLSocketFactory factory = (OC4JSSLSocketFactory)
                                m_instancesByCategory.get(categoryName);
            if (null != factory) return factory;
        }
        // retrieving the values may do IO; so do this outside the synchronized
        // block above.
        return new OC4JSSLSocketFactory(categoryName, SSLUtils.getDefaultValues(categoryName));
    }

    /**
     * Null values remove any existing registration and return null; non-null values replace any
     * earlier factory, though callers already holding the old one keep its cached context.
     */
    public static OC4JSSLSocketFactory registerSSLUtilValues(
                                    String categoryName, SSLUtils.Values values) {
        synchronized(m_instancesByCategory) {

            if ((m_instancesByCategory.containsKey(categoryName)) &&
                                    (null == values)) {
                m_instancesByCategory.remove(categoryName);
                return null;
            }
            if (null == values) return null;
            OC4JSSLSocketFactory factory = new OC4JSSLSocketFactory(categoryName, values);
            m_instancesByCategory.put(categoryName, factory);
            return factory;
        }
    }

    /**
     * After this, getDefault builds new factories from SSLUtils defaults until categories are
     * registered again.
     */
    public static void resetAll() {
        synchronized(m_instancesByCategory) {
            m_instancesByCategory.clear();
        }
    }

    public static void reset(String categoryName) {
        synchronized(m_instancesByCategory) {
            m_instancesByCategory.remove(categoryName);
        }
    }

    public SSLUtils.Values getConfigValues() {
        return m_sslConfigValues;
    }

    /**
     * getSocketFactory runs before configureSocket, so the trust store is already loaded when
     * needPeerAuth is checked. Any failure, including security exceptions, becomes an IOException
     * that carries only the message, and this category's registration is dropped so the next
     * getDefault rebuilds it.
     */
    public Socket createSocket(InetAddress address, int port)
        throws IOException {
        try {
            return configureSocket((SSLSocket)getSocketFactory().createSocket(address, port));
        } catch (Exception e) {
            s_logger.throwing(getClass().toString(), "createSocket", e);
            reset(m_categoryName);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * With a trust store loaded, client certificates are required; otherwise they are only
     * requested, because wantPeerAuth returns true.
     */
    Socket configureSocket(SSLSocket socket) throws IOException {
        if (needPeerAuth())
            socket.setNeedClientAuth(true);
        else if (wantPeerAuth())
            socket.setWantClientAuth(true);

        if (isAnonymousPermitted()) {
            // need to override the default list, with those that do NOT require
            // client authentication.
            socket.setEnabledCipherSuites(s_anonCipherSuites);
        }
        return socket;
    }

    boolean wantPeerAuth() {
        return true;                    // always request, but do NOT require for now.
    }

    boolean needPeerAuth() {
        return (null != m_trustStore);  // require client cert only if m_trustStore set
    }

    boolean isAnonymousPermitted() {
        return false;                   // anonymous suites authenticate neither side
    }

    /**
     * getSSLContext caches its context, so the second call returns the same object rather than
     * building it again.
     */
    public SocketFactory getSocketFactory()
        throws GeneralSecurityException, IOException {
        if (null == getSSLContext()) return (SSLSocketFactory)SocketFactory.getDefault();
        return getSSLContext().getSocketFactory();
    }

    /**
     * Builds a one-off factory under a null category and returns only the platform factory.
     * Sockets from it do not pass through configureSocket, so no client-auth settings are applied
     * to them.
     */
    public static SocketFactory createSSLSocketFactory(
            SSLUtilValues sslValues) throws GeneralSecurityException, IOException {
        OC4JSSLSocketFactory socketFactory = new OC4JSSLSocketFactory(
                    null, sslValues);
        return socketFactory.getSocketFactory();
    }

    /////////////// keystore initialization ///////////////

    protected synchronized KeyStore getKeyStore()
        throws KeyStoreException,
            IOException,
            NoSuchAlgorithmException,
            CertificateException,
            NoSuchProviderException {
        // A null location returns null without caching anything, so the check runs again on each
        // call.
        if (null != m_keyStore) return m_keyStore;
        if (null == getConfigValues().getKeyStoreLocation()) return null;
        m_keyStore = loadStore(getConfigValues().getKeyStoreLocation(),
                               getConfigValues().getKeyStorePassword());
        return m_keyStore;
    }

    protected synchronized KeyStore getTrustStore()
        throws KeyStoreException,
            IOException,
            NoSuchAlgorithmException,
            CertificateException,
            NoSuchProviderException {
        if (null != m_trustStore) return m_trustStore;
        if (null == getConfigValues().getTrustStoreLocation()) {
            return null;
        }
        m_trustStore = loadStore(getConfigValues().getTrustStoreLocation(),
                                 getConfigValues().getTrustStorePassword());
        return m_trustStore;
    }

    /**
     * Reads the store at location with the configured type and provider, and closes the file.
     */
    private KeyStore loadStore(String location, String password)
        throws KeyStoreException,
            IOException,
            NoSuchAlgorithmException,
            CertificateException,
            NoSuchProviderException {
        // The finally block closes the stream even when loading fails, such as on a wrong
        // password.
        InputStream storeIn = getStoreIn(location);
        try {
            return getStore(getConfigValues().getStoreType(),
                            getConfigValues().getProvider(),
                            storeIn,
                            getPassword(password));
        } finally {
            if (null != storeIn) storeIn.close();
        }
    }

    public static char[] getPassword(String password) {
        return (null == password) ? DEFAULT_PASSWORD :
                    password.toCharArray();
    }

    public static char[] getPassword(char[] password) {
        return (null == password) ? DEFAULT_PASSWORD :
                    password;
    }

    /**
     * A null stream returns null without creating a KeyStore. A null type falls back to the
     * platform default type, and a null provider means the default provider lookup.
     */
    public static KeyStore getStore(
            String storeType,
            String provider,
            InputStream storeIn,
            char[] password)
        throws KeyStoreException,
            NoSuchProviderException,
            NoSuchAlgorithmException,
            IOException,
            CertificateException {
        KeyStore store=null;
        if (null == storeIn) return null;
        if (null == storeType) storeType = KeyStore.getDefaultType();
        if (null == provider) {
            store = KeyStore.getInstance(storeType);
        } else {
            store = KeyStore.getInstance(storeType, provider);
        }
        store.load(storeIn, getPassword(password));
        return store;
    }

    public static InputStream getStoreIn(String fileName)
        throws IOException {
        if (null == fileName) return null;
        if (isURL(fileName)) {
            URL url = new URL(fileName);
            return new FileInputStream(url.getFile());
        }
        File file = new File(fileName);
        if ((!file.exists()) && (!file.isAbsolute())) {
            fileName = SSLUtils.getJ2eeConfigDir().append(fileName).toString();
        }
        return new FileInputStream(fileName);
    }

    /////////////// security provider initialization ///////////////

    static boolean isURL(String fileName) {
        return (fileName.indexOf("://") >= 0);
    }

    /**
     * Calls getKeyStore, which may load the key store first. The key algorithm is left null so
     * that getAlgorithm picks it from the store type.
     */
    protected synchronized KeyManager[] getKeyManager()
        throws  NoSuchProviderException,
                NoSuchAlgorithmException,
                IOException,
                CertificateException,
                KeyStoreException,
                UnrecoverableKeyException {
        if (null != m_keyManager) return m_keyManager;
        m_keyManager = getKeyManagers(
                        getKeyStore(),
                        getPassword(getConfigValues().getKeyStorePassword()),
                        getConfigValues().getStoreType(),
                        getConfigValues().getProvider(),
                        null);
        return m_keyManager;
    }

    public static KeyManager[] getKeyManagers(KeyStore store,
                                    char[] password,
                                    String storeType,
                                    String provider,
                                    String keyAlgorithmType)
        throws NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableKeyException,
            KeyStoreException {
        // The provider argument is not consulted. For example, storeType "pkcs12" gives
        // DEFAULT_ORACLE_KEY_ALGORITHM, while "JKS" or null gives
        // KeyManagerFactory.getDefaultAlgorithm().
        keyAlgorithmType = getAlgorithm(keyAlgorithmType, storeType);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(keyAlgorithmType);
        keyManagerFactory.init(store, getPassword(password));
        return keyManagerFactory.getKeyManagers();
    }

    /**
     * If neither store is configured, getTrustManagers returns null and that null is not cached;
     * SSLContext.init then uses the installed default trust managers.
     */
    protected synchronized TrustManager[] getTrustManager()
        throws  NoSuchAlgorithmException,
                NoSuchProviderException,
                IOException,
                CertificateException,
                KeyStoreException {
        if (null != m_trustManager) return m_trustManager;

        // if trust store available, then use this (for client cert auth).
        // otherwise use the key store (for cert chain validation only).
        if (null == getTrustStore()) {
            m_trustManager = getTrustManagers(
                getKeyStore(),
                getPassword(getConfigValues().getKeyStorePassword()),
                getConfigValues().getStoreType(),
                getConfigValues().getProvider(),
                null);
        } else {
            m_trustManager = getTrustManagers(
                getTrustStore(),
                getPassword(getConfigValues().getTrustStorePassword()),
                getConfigValues().getStoreType(),
                getConfigValues().getProvider(),
                null);
        }
        return m_trustManager;
    }

    /**
     * @param password keystore password
     * @param storeType store type (eg PKCS12)
     * @param provider security provider name; not used for the factory lookup.
     */
    public static TrustManager[] getTrustManagers(
        KeyStore store,
        char[] password,
        String storeType,
        String provider,
        String keyAlgorithmType)
        throws  NoSuchAlgorithmException,
                NoSuchProviderException,
                KeyStoreException {
        // A null store short-circuits here, before any factory lookup.
        if (null == store) return null;
        String trustAlgorithmType =
                    getAlgorithm(keyAlgorithmType, storeType);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(trustAlgorithmType);
        trustManagerFactory.init(store);
        return trustManagerFactory.getTrustManagers();
    }

    /**
     * An explicit algorithm is returned unchanged; only a null one is derived from storeType.
     */
    static String getAlgorithm(String algorithm,
                                String storeType) {
        if (null == algorithm) {
            if ((null != storeType) &&
                        (storeType.equalsIgnoreCase(PKCS12)))
                algorithm = DEFAULT_ORACLE_KEY_ALGORITHM;
            else {
                algorithm = KeyManagerFactory.getDefaultAlgorithm();
            }
        }
        return algorithm;
    }

    /////////////// ssl context initialization ///////////////

    protected synchronized SSLContext getSSLContext()
        throws  NoSuchProviderException,
                NoSuchAlgorithmException,
                IOException,
                CertificateException,
                UnrecoverableKeyException,
                KeyStoreException,
                KeyManagementException {
        // initSecurityProvider must run before getKeyManager and getTrustManager, because it may
        // set the store type and provider those loads use.
        if (null != m_sslContext) return m_sslContext;
        initSecurityProvider();
        m_sslContext = getSSLContext(
                        DEFAULT_PROTOCOL,
                        getConfigValues().getProvider(),
                        getKeyManager(),
                        getTrustManager());

        return m_sslContext;
    }

    public static SSLContext getSSLContext(
                        String protocol,
                        String provider,
                        KeyManager[] keyManagers,
                        TrustManager[] trustManagers)
        throws KeyManagementException,
                NoSuchAlgorithmException {
        // The provider argument is not consulted. A null SecureRandom makes init use the platform
        // default source of randomness.
        if (null == protocol)
            protocol = DEFAULT_PROTOCOL;
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext.init(keyManagers, trustManagers, null);
        return sslContext;
    }

    /**
     * For example, a key store named "server.p12" with no type or provider gets storeType PKCS12
     * and provider ORACLE_SECURITY_PROVIDER. That dotted class name is then loaded and registered,
     * and ssl.provider is replaced by the provider's registered name, which KeyStore.getInstance
     * later uses.
     */
    void initSecurityProvider() throws IOException {
        // if no store type specified, then do defaulting. this is particularly
        // important for setting up the default Wallet security. Without this,
        // the default JKS type will be enabled based on the deployment-level
        // default configuration. Ie, OracleWallet (*.p12) selection
        // will fail without this.
        if ((null == getConfigValues().getStoreType()) &&
                            isWalletFileType()) {
            getConfigValues().setProperty("ssl.storeType", PKCS12);
            if (null == getConfigValues().getProvider()) {
                getConfigValues().setProperty("ssl.provider", ORACLE_SECURITY_PROVIDER);
            }
        }
        if (isInitializationNeeded()) // only on the first call
            getConfigValues().setProperty("ssl.provider",
                        createSecurityProvider(getConfigValues().getProvider()).getName());
    }

    /**
     * true when the configured provider looks like a class name that still
     * has to be instantiated and registered.
     */
    boolean isInitializationNeeded() {
        // A dot after the first character marks a class name; "SUN" yields false and is used as a
        // registered provider name, while "a.B" yields true.
        return ((null != getConfigValues().getProvider()) &&
                        (getConfigValues().getProvider().indexOf('.') > 0));
    }

    boolean isWalletFileType() {
        return isWalletFileType(
                    getConfigValues().getKeyStoreLocation(),
                    getConfigValues().getTrustStoreLocation());
    }

    public static boolean isWalletFileType(
            String keyStorePath,
            String trustStorePath) {
        // The suffix test is case-sensitive, so "store.P12" does not match; either path alone is
        // enough.
        return (((null != keyStorePath) &&
                        keyStorePath.endsWith(".p12")) ||
                        ((null != trustStorePath) &&
                        trustStorePath.endsWith(".p12")));
    }

    /**
     * Any failure while loading, instantiating or casting the class becomes an IOException naming
     * the class, and the cause is dropped. The provider is added only if none with the same name
     * is registered, yet the new instance is returned either way.
     */
    public static Provider createSecurityProvider(String providerName)
        throws IOException {
        if (null == providerName) return null;
        Provider provider = null;
        try {
            Class spClass = Class.forName(providerName);
            provider = (Provider)spClass.newInstance();
        } catch (Exception e) {
            throw new IOException("unable to initialize security provider class: " + providerName);
        }
        if (null == java.security.Security.getProvider(provider.getName())) {
            s_logger.log(Level.FINE, "initializing security provider: {0}", provider);
            java.security.Security.addProvider(provider);
        }
        return provider;
    }

////////////////// hostname verifier ////////////

    public boolean verify(String s, SSLSession sslSession) {
        // The default verifier is looked up on every call, so later changes to
        // HttpsURLConnection's default take effect here.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
