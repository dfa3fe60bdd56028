package oracle.oc4j.rmi.tunnelling;

import com.dorbevel.net.http.Cookie;
import com.dorbevel.server.rmi.RMIConnectionException;
import com.dorbevel.util.Base64Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import oracle.j2ee.rmi.RmiTransportMessages;
import oracle.j2ee.util.TraceLogger;
import oracle.oc4j.rmi.RmiServerResetException;
import oracle.oc4j.security.CryptoException;
import oracle.oc4j.security.ExchangingEncryptor;
import oracle.oc4j.security.OC4JSSLSocketFactory;
import oracle.oc4j.security.SSLUtils;
import oracle.oc4j.util.NamedParameterList;

/**
 * RMIHttpClient can talk to RmiHttpServlets over HTTP or HTTPS. It does not
 * support fail-over.
 * <p>
 * RmiHttpClient is a HTTP client supporting Basic and OC4J Key Exchange
 * authentication schemes.
 * 
 */

// this class just performs the requests. Some other class can deal with the return value.

public class RmiHttpClient {
    private URL m_url;
    private String m_userName;
    private String m_password;

    private HashMap m_cookies = new HashMap(); // cookie name -> Cookie

    /**
     * Null until the first challenge; once set, every later post sends it up front, so only the
     * first post pays the extra round trip.
     */
    private String m_authorizationHeader; // if non-null, use this header when
                                          // making requests
    private static Logger m_logger = TraceLogger.getLogger(RmiHttpClient.class);

    public RmiHttpClient(URL url, String userName, String password) {
	m_url = url;
	m_userName = userName;
	m_password = password;
    }

    /**
     * posts a message and returns the (encoded) response
     */
    public InputStream post(byte[] bytes) throws IOException {

	try {
	    return getPostResponse(bytes);
	} catch (ClassCastException ex) {
	    // Raised by the HttpURLConnection cast in getPostResponse when the URL protocol is not
	    // http or https.
	    throw new IOException("Not an http or https URL");
	} catch (AuthenticationRequiredException e) {
	    // The challenge text travels as the exception message. Only one retry is made: failures
	    // from the second getPostResponse leave this catch unwrapped, since sibling catch clauses
	    // do not apply to it.
	    m_authorizationHeader = createAuthorizationHeader(e.getMessage());
	    // log only the scheme; the rest of the header carries credentials
	    RmiTransportMessages.fineTunneledAuthorizationHeader(
		    m_authorizationHeader.substring(0,
			    m_authorizationHeader.indexOf(' ')));
	    return getPostResponse(bytes);
	} catch (RmiServerResetException e) {
	    // Passed through as is, ahead of the IOException branch, so the failover signal is not
	    // wrapped into an RMIConnectionException.
	    throw e; // just to clarify what's going on
	} catch (IOException e) {
	    throw new RMIConnectionException("Post to " + m_url + " failed", e,
	            1);
	}
    }

    // NOTE: this method gets called twice in the case of authentication being
    // required

    private InputStream getPostResponse(byte[] bytes) throws IOException {
	RmiTransportMessages.fineTunneledRequest(m_url, bytes);

	HttpURLConnection connection = (HttpURLConnection) m_url
	        .openConnection();

	addRequestCookies(connection);
	connection.setRequestProperty("transfer-coding", "chunked");

	if (m_authorizationHeader != null) {
	    connection.setRequestProperty("Authorization",
	            m_authorizationHeader);
	}
	// Method, headers and SSL settings must all be set before getOutputStream below opens the
	// connection.
	setRequestMethod(connection);

	connection.setDoInput(true);
	connection.setDoOutput(true);

	// ensures that the SSL usage is consistent
	if ((connection instanceof HttpsURLConnection)) {
	    establishSSLConfig((HttpsURLConnection) connection);
	}

	connection.getOutputStream().write(bytes);

	// Checks run in this order: failover first, then cookie storage, then the auth challenge, so
	// cookies from a challenge reply are already kept for the retry.
	readResponseHeaders(connection);
	return RmiTransportMessages.fineTunneledResponse(connection);
    }

    private void establishSSLConfig(HttpsURLConnection connection)
	    throws IOException {
	OC4JSSLSocketFactory factory = getSSLClientFactory();
	try {
	    connection.setHostnameVerifier(factory);
	    connection.setSSLSocketFactory((SSLSocketFactory) factory
		    .getSocketFactory());
	} catch (GeneralSecurityException e) {
	    RmiTransportMessages.warnTunnelSSlConfigFailure(e);
	    throw new IOException(e.getMessage());
	}
    }

    // tries both sets of default SSL values in turn; if neither specifies
    // anything, the default factory is used
    private OC4JSSLSocketFactory getSSLClientFactory() throws IOException {
	// defaultValues stays null if the first lookup fails; getValues is then called with no
	// defaults.
	SSLUtils.Values values, defaultValues = null;
	try {
	    defaultValues = SSLUtils
		    .getDefaultValues(SSL_RMI_TAG, false);
	} catch (IOException e) {
	    m_logger.severe("exception getting ssl config values: "
		    + e.getMessage());
	}

	values = SSLUtils.getValues(null, (Hashtable) null, null,
		SSL_RMI_TAG, defaultValues);

	if (values.isSpecified()) {
	    return OC4JSSLSocketFactory.registerSSLUtilValues(
		    SSL_RMI_TAG, values);
	}

	// Second attempt with the other flag; an IOException here propagates, unlike the first lookup.
	defaultValues = SSLUtils.getDefaultValues(SSL_RMI_TAG,
		true);
	values = SSLUtils.getValues(null, (Hashtable) null, null,
		SSL_RMI_TAG, defaultValues);

	if (values.isSpecified()) {
	    return OC4JSSLSocketFactory.registerSSLUtilValues(
		    SSL_RMI_TAG, values);
	}

	// Reached only when neither set of default values is specified.
	return OC4JSSLSocketFactory.getDefault(SSL_RMI_TAG);
    }

    static final String SSL_RMI_TAG = "rmi";

    void setRequestMethod(HttpURLConnection connection) throws IOException {
	connection.setRequestMethod("POST");
    }

    void readResponseHeaders(HttpURLConnection connection)
	    throws IOException {
	Map headerFields = connection.getHeaderFields();
	if (m_logger.isLoggable(Level.FINER))
	    dumpHeader(headerFields);
	String failoverHeader = connection.getHeaderField("x-failover");

	if (null != failoverHeader)
	    throw new RmiServerResetException("Failover reported by server");

	// store cookies
	Collection cookieColl = (Collection) headerFields
		.get("Set-Cookie");
	if (null != cookieColl) {
	    // Cookie.parse receives the array built so far and returns the extended one, accumulating
	    // across all Set-Cookie lines.
	    Cookie[] newCookies = new Cookie[0];

	    for (Iterator iterator = cookieColl.iterator(); iterator
		    .hasNext();) {
		String cookieString = (String) iterator.next();
		newCookies = Cookie.parse(newCookies, cookieString);
	    }

	    // store the cookies
	    for (int i = 0; i < newCookies.length; i++)
		m_cookies.put(newCookies[i].getName(), newCookies[i]);
	}

	String authenticationHeader = connection
		.getHeaderField("WWW-Authenticate");
	if (null != authenticationHeader) {
	    // server wants authentication
	    throw new AuthenticationRequiredException(authenticationHeader);
	}

    }

    public static void dumpHeader(Map fields) {
	m_logger.finer("header fields:");
	if (null == fields || 0 == fields.size()) {
	    m_logger.finer("\tno headers");
	    return;
	}
	for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
	    Map.Entry entry = (Map.Entry) iter.next();
	    m_logger.finer("\t" + entry.toString());
	}
    }

    private void addRequestCookies(HttpURLConnection connection) {
	// No Cookie header at all while nothing has been stored.
	if (m_cookies.isEmpty())
	    return;
	StringBuffer cookieHeader = new StringBuffer();
	for (Iterator iterator = m_cookies.values().iterator(); iterator
	        .hasNext();) {
	    Cookie cookie = (Cookie) iterator.next();
	    cookieHeader.append(cookie.toExternalForm());
	    if (iterator.hasNext())
		cookieHeader.append("; ");
	}
	connection.setRequestProperty("Cookie", cookieHeader.toString());
    }

    /**
     * given a WWW-Authenticate header, returns an appropriate
     * Authorization header
     */
    String createAuthorizationHeader(String challengeHeader)
	    throws IOException {
	StringTokenizer st = new StringTokenizer(challengeHeader);
	// A blank challenge has no token and makes nextToken throw NoSuchElementException.
	String scheme = st.nextToken();
	// handle Basic auth
	if (scheme.equalsIgnoreCase("basic")) {
	    // Basic credentials are user and password joined by ':' in UTF-8, e.g. "a" and "b" give
	    // "a:b" before encoding.
	    return "Basic "
		    + new String(Base64Utils.encode((m_userName + ':'
		            + m_password).getBytes("utf-8"), -1));
	} else if (scheme.equalsIgnoreCase("keyexchange")) {
	    return createKeyExchangeAuthorizationHeader(challengeHeader,
		    m_userName, m_password);
	} else {
	    throw new IOException("unsupported authentication scheme: "
		    + scheme);
	}
    }

    /**
     * builds the Authorization header for KeyExchange auth
     */

    static String createKeyExchangeAuthorizationHeader(
	    String challengeHeader, String userName, String password)
	    throws CryptoException {
	// The password is encrypted against the server's "key" parameter, and the local public key
	// goes back in the same header.
	ExchangingEncryptor encryptor = ExchangingEncryptor.create();
	NamedParameterList challenge = NamedParameterList
		.parse(challengeHeader);
	// get remote public key
	encryptor.setRemotePublicKey(challenge.getBase64Decoded("key"));

	// construct Authorization header
	NamedParameterList headerParams = NamedParameterList.create();
	headerParams.put("username", userName);
	headerParams.put("password", encryptor
		.getEncryptedValue(password));
	// put local public key
	headerParams.put("key", encryptor.getLocalPublicKey());

	// return authorization header
	return "KeyExchange " + headerParams;
    }

}
