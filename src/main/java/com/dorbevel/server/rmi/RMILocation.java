/*
 * Turns a JNDI provider URL into a location that holds host, port, application, OC4J instance name
 * and a secure flag. It yields either a single-server transport or a server lookup strategy.
 * createRMILocation splits the URL at its first colon and picks a subclass by protocol. Each
 * subclass constructor sets urlInstance and secure before calling parseURL, since parseURL edits
 * urlInstance in place and getDefaultPort may read secure. Host lookups go through the DnsClient
 * given at construction, and the default one delegates to InetAddress. The base getTransport and
 * createLookupStrategy throw, so only subclasses that override them support those operations.
 */
package com.dorbevel.server.rmi;

import com.dorbevel.server.cluster.ServerIdentification;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import javax.naming.NamingException;

import oracle.j2ee.rmi.RMIMessages;
import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.tunnelling.TunnelledRmiTransport;

public abstract class RMILocation
{
  public static final int DEFAULT_HTTP_PORT = 80;
  public static final int DEFAULT_HTTPS_PORT = 443;
  public static final int DEFAULT_ONS_REQUEST_PORT = 6003;

  public static final String DEFAULT_OC4J_INSTANCE_NAME = "home";

  protected String urlInstance;
  protected int port;
  protected String oc4jInstanceName = DEFAULT_OC4J_INSTANCE_NAME;
  protected String application = null;
  protected boolean secure = false;
  /**
   * Resolved once at class initialization; stays null if both lookups in getLocalHost fail.
   */
  protected static final InetAddress _localhost = getLocalHost();

  /**
   * Indicate whether DNS InetAddress lookups are set to be cached forever.
   */
  protected static final boolean cacheDnsLookupForever = 
    System.getProperty("sun.net.inetaddr.ttl", "-1").equals("-1");

  protected DnsClient m_dnsClient;
    
  /**
   * Define interface to delegate primative DNS lookup operations to
   */
  interface DnsClient {
    InetAddress getByName(String host) throws UnknownHostException;
    InetAddress[] getAllByName(String host) throws UnknownHostException;
  }
  /**
   * DEFAULT_DNS_CLIENT - a default DNS Client which delegates to the
   *  java.net.InetAddress static methods.
   */ 
  static DnsClient DEFAULT_DNS_CLIENT = new DnsClient() {
    public InetAddress getByName(String host) throws UnknownHostException {
      return InetAddress.getByName(host);
    };
    public InetAddress[] getAllByName(String host) throws UnknownHostException {
      return InetAddress.getAllByName(host);
    };
  };
  

  public static RMILocation createRMILocation(final String urlLocation) throws NamingException {
    return createRMILocation(DEFAULT_DNS_CLIENT, urlLocation);
  }

  public static RMILocation createRMILocation(final DnsClient dnsClient, final String urlLocation) throws NamingException {
    if (urlLocation == null)
      throw new NamingException("Provider URL must not be null");

    int colonPos = urlLocation.indexOf(':');
    if (colonPos >= 0) {

      String protocol = urlLocation.substring(0, colonPos);
      final String details = urlLocation.substring(colonPos + 1);
      if (TunnelledRmiLocation.isTunnelingUrl(protocol,details)) {
        return new TunnelledRmiLocation(dnsClient, details);

      } else if(OrmiLocation.isOrmiUrl(protocol, details)) {
        return new OrmiLocation( dnsClient, protocol, details);

      } else if (protocol.equals("http") || protocol.equals("https")) {
        return new OldTunnelledLocation( dnsClient, protocol, details);

      } else if (protocol.equals("lookup")) {
        return new LookupLocation(dnsClient, details);

      } else if( protocol.equals( "opmn" )) {
        return new OpmnLocation( dnsClient, details );

      } else
        throw new NamingException("Invalid provider URL");
    } else
      throw new NamingException("Provider URL: " + urlLocation + " has no protocol string");
  }


  protected RMILocation(DnsClient dnsClient) {
    m_dnsClient =  dnsClient;
  }  
    
  /**
   * The order matters: after "//" is removed the application is cut off at the first slash, and
   * only then is the port read after a colon. For "//host:1234/app" this gives application "app",
   * then port 1234 and host "host". The port is set to the default first, so a missing or bad port
   * keeps the default.
   */
  protected void parseURL() throws NamingException {
    stripProtocolAndPunctuation();
    stripApplicationFromEnd();
    port = getDefaultPort();
    int colonPos = urlInstance.indexOf(":");
    if (colonPos > 0) {
      parseValueAfterColon(colonPos);
      urlInstance = urlInstance.substring(0, colonPos);
    }
  }

  protected void parseValueAfterColon(int colonPos)
  {
    try {
      // A non-numeric port is ignored silently and the default set by parseURL stays.
      port = Integer.parseInt(urlInstance.substring(colonPos + 1));
    } catch (NumberFormatException e) {}
  }

  protected abstract int getDefaultPort();

  protected void stripApplicationFromEnd()
  {
    // The application is everything after the first slash, including any further slashes; a slash
    // at the very start is not treated as a separator.
    int slashPos = urlInstance.indexOf("/");
    if (slashPos > 0) {
      application = urlInstance.substring(slashPos + 1);
      urlInstance = urlInstance.substring(0, slashPos);
    }
  }

  protected void stripProtocolAndPunctuation()
    throws NamingException
  {
    int slashIndex = urlInstance.indexOf("//");
    if (slashIndex < 0)
      throw new NamingException("Invalid provider URL");
    urlInstance = urlInstance.substring(slashIndex + 2);
  }

  /**
   * @returns the ClientRmiTransport containing the exact socket transport
   *    and the kind of request dispatcher to instantiate with it.
   */
  protected ClientRmiTransport getTransport()
    throws UnknownHostException, MalformedURLException
  {
    throw new RuntimeException("Not a single connection location");
  }

  String getHost()
  {
    return urlInstance;
  }

  public boolean isLookupURL() {
    return false;
  }
  
  public boolean isSecureProtocol () {
    return secure;
  }
  
  
  String getOc4jInstanceName()
  {
    return oc4jInstanceName;
  }

  String getApplication()
  {
    return application;
  }

  public boolean isLocal() throws UnknownHostException
  {
    InetAddress address = getAddress();
    return _localhost.equals(address) || address.getHostAddress().equals("127.0.0.1") ||
      address.getHostAddress().equals("0.0.0.0");
  }

  InetAddress getAddress()
    throws UnknownHostException
  {
    // With three addresses and Math.random() returning 0.7, floor(2.1) gives index 2; when the
    // client returns null it falls back to a single getByName lookup.
    InetAddress[] addresses = m_dnsClient.getAllByName(getHost());
    if( addresses != null ) {
      // randomize which address we use
      int idx = (int) Math.floor(Math.random() * addresses.length);

      return addresses[idx % addresses.length];
    } else { // fail gracefully
      return m_dnsClient.getByName(getHost());
    }
  }    

  /**
   * Tries the platform local host first, then the name "localhost", logging each failure at finer
   * level.
   */
  static final InetAddress getLocalHost()
  {
    InetAddress localhost = null;

    try {
      localhost = InetAddress.getLocalHost();
    } catch (UnknownHostException e) {
      RMIMessages.finerThrowable("Cannot get Localhost: "+ e.getMessage(), e);
    }

    try  {
      if (localhost == null)
        localhost = InetAddress.getByName("localhost");
    }catch (UnknownHostException e) {
      RMIMessages.finerThrowable("Cannot get Localhost: "+ e.getMessage(), e);
    }

    return localhost;
  }

  /**
   * A request counts as local only if the address is local, the server listens on the parsed port
   * and the application matches.
   */
  boolean isRequestForLocalServer(RMIClient server)
    throws UnknownHostException
  {
    return isLocal() && server.isListeningToPort(port) &&
        server.isMatchingApplication(application);
  }

  protected RmiServerLookupStrategy createLookupStrategy()
    throws UnknownHostException
  {
    throw new RuntimeException("The specified location is not a lookup URL");
  }

  /**
   * Provides a transport for a specific peered server
   *
   * This transport will always be a direct transport.
   */
  ClientRmiTransport getTransportForServer(ServerIdentification serverIdentification)
    throws UnknownHostException
  {
    // The peer address is resolved with InetAddress directly rather than m_dnsClient, and the
    // transport uses this location's secure flag.
    return ClientRmiTransport.createDirectTransport(
        InetAddress.getByName(serverIdentification.getAddress()),
        serverIdentification.getPort(),
        secure);
  }

  static class OrmiLocation
    extends RMILocation
  {
    /**
     * Secure only for the "ormis" protocol, which also selects the default port 23943 instead of
     * 23791.
     */
    public OrmiLocation(final DnsClient dnsClient, final String protocol, final String details) throws NamingException {
      super(dnsClient);
      secure = protocol.equals("ormis");
      urlInstance = details;
      parseURL();
    }

    protected int getDefaultPort()
    {
      return secure ? 23943 : 23791;
    }

    protected ClientRmiTransport getTransport()
      throws UnknownHostException
    {
      return ClientRmiTransport.createDirectTransport(getAddress(), port,
                                                      secure);
    }

    public boolean isLookupURL() {
      try {
        // A host that resolves to more than one address is treated as a lookup URL, and a host
        // that cannot be resolved is not.
        return m_dnsClient.getAllByName(getHost()).length > 1;
      } catch (UnknownHostException e) {
        return false;
      }
    }

    protected RmiServerLookupStrategy createLookupStrategy()
      throws UnknownHostException
    {
      if (!isLookupURL())
        throw new RuntimeException("The specified location is not a lookup URL");
      // Resolves the host again and builds the DNS strategy over every returned address with the
      // parsed port.
      return RmiServerLookupStrategy
             .createDnsLookupStrategy(m_dnsClient.getAllByName(getHost()), port);
    }

    private static boolean isOrmiUrl(String protocol, String detail)
    {
      return (protocol.equals("ormi") || protocol.equals("ormis")) && detail.startsWith("//");
    }

  }


  static class OldTunnelledLocation
    extends RMILocation
  {
    OldTunnelledLocation(final DnsClient dnsClient, final String protocol, final String details) throws NamingException
    {
      super(dnsClient);
      urlInstance = details;

      secure = protocol.equals("https");

      if (!details.startsWith("ormi:")) {
        throw new NamingException("URL does not specify ORMI protocol");
      }

      parseURL();

      if (application != null)
      {
        int atSign = application.indexOf("@");
        if (atSign != -1) {
          String bigAppNm = application;
          application = bigAppNm.substring(0, atSign);
        }

      }

    }

    protected int getDefaultPort()
    {
      return secure ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
    }

    protected ClientRmiTransport getTransport()
      throws UnknownHostException, MalformedURLException
    {
      StringBuffer sb = new StringBuffer("http");
      if (secure)
        sb.append('s');
      sb.append("://").append(urlInstance);
      if (port != getDefaultPort())
        sb.append(':').append(port);
      sb.append(TunnelledRmiTransport.getRequestPath(application));
      return ClientRmiTransport.createTunnelledTransport(sb.toString());
    }
  }

  static class LookupLocation
    extends RMILocation
  {
    public LookupLocation( final DnsClient dnsClient,  String details ) throws NamingException {
      super(dnsClient);
      urlInstance = details;
      if( urlInstance.startsWith( "ormis:" )) {
        secure = true;
      }
      parseURL();
    }

    protected int getDefaultPort()
    {
      return secure ? 23943 : 23791;
    }

    protected RmiServerLookupStrategy createLookupStrategy()
      throws UnknownHostException
    {
      // Passes the unresolved host string, not an InetAddress.
      return RmiServerLookupStrategy.createPeerLookupStrategy(
          getHost(), port, secure);
    }

    public boolean isLookupURL() {
      return true;
    }

  }

  static class OpmnLocation
    extends RMILocation
  {
    public OpmnLocation( final DnsClient dnsClient, final String details ) throws NamingException {
      super(dnsClient);
      urlInstance = details;
      // Tests for "ormis" without a trailing colon, unlike LookupLocation.
      secure = urlInstance.startsWith( "ormis" ); // true only if protocol is ormis
      parseURL();
    }

    /**
     * Accepts "host:port:instance", "host:port" or "host:instance". For "host:6004:oc4j1", the
     * port is 6004 and the instance "oc4j1". For "host:oc4j1", the instance is assigned before
     * parseInt fails, so it stays "oc4j1" and the port keeps the default 6003. In the two-colon
     * form, a bad port throws before the instance is set, so both keep their defaults.
     */
    protected void parseValueAfterColon(int colonPos)
    {
      try {
        int nextColonPos = urlInstance.indexOf(":", colonPos + 1);

        if (nextColonPos > 0) { // must be ":portnumber:name"
          port = Integer.parseInt(urlInstance.substring(colonPos + 1,nextColonPos));
          oc4jInstanceName = urlInstance.substring(nextColonPos + 1);
        } else {    // either ":portnumber" or ":oc4jInstanceName"
          oc4jInstanceName = urlInstance.substring(colonPos + 1);
          port = Integer.parseInt(oc4jInstanceName);
          oc4jInstanceName = DEFAULT_OC4J_INSTANCE_NAME;
        }
      }
      catch( NumberFormatException e ) {}
    }

    protected int getDefaultPort() {
      return DEFAULT_ONS_REQUEST_PORT;
    }

    protected RmiServerLookupStrategy createLookupStrategy() throws UnknownHostException {
      // Resolves the address and then passes its host name, together with the port, instance name
      // and secure flag.
      return RmiServerLookupStrategy.createOpmnLookupStrategy(
          getAddress().getHostName(),
          port,
          getOc4jInstanceName(),
          secure);
    }

    public boolean isLookupURL() {
      return true;
    }

  }

  /**
   * Holds per-URL resolution fields; as a non-static inner class each instance is bound to an
   * enclosing RMILocation.
   */
  class URLProfile {
    InetAddress address;
    boolean isRemote = false;
    boolean hasProvidedURL = false;
    String ipString = null;
    InetAddress[] addresses = null;
  }

}
