/*
 * Represents an "ormi:" location whose details are an http or https URL. The constructor sets
 * secure from the scheme and the host from the URL. It also takes at most one path segment as the
 * application and rewrites m_url to the request URL from TunnelledRmiTransport. getTransport then
 * builds a tunnelled transport from that rewritten URL.
 */
package com.dorbevel.server.rmi;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import oracle.oc4j.rmi.ClientRmiTransport;
import oracle.oc4j.rmi.tunnelling.TunnelledRmiTransport;

/**
 * RMI location for tunneling through HTTP
 */
class TunnelledRmiLocation
  extends RMILocation
{
  private String m_url;

  static boolean isTunnelingUrl(String protocol, String details)
  {

    return protocol.equals("ormi") && details.startsWith("http") && details.indexOf("://")>0;
  }

  TunnelledRmiLocation(RMILocation.DnsClient dnsClient, String details)
    throws NamingException
  {
    super(dnsClient);

    try
    {
      m_url = details;
      URL url = new URL(details);

      secure = url.getProtocol().equals("https");
      urlInstance = url.getHost();

      if (urlInstance == null || urlInstance.length() == 0)
      {
        throw new NamingException("Illegal ormi tunneling location: host not specified");
      }

      String path = url.getPath();

      if (! path.endsWith("/"))
      {
        path = new StringBuffer().append(path).append('/').toString();
      }

      application = getApplication(path);

      // The request path is resolved relative to the parsed URL, and the result replaces the raw
      // details.
      m_url = new URL(url, TunnelledRmiTransport.getRequestPath(application)).toExternalForm();
    }
    catch (MalformedURLException e)
    {
      // The URL parse error is attached as the root cause of the NamingException.
      NamingException ne = new NamingException("Illegal ormi tunneling location");
      ne.setRootCause(e);
      throw ne;
    }
  }

  /**
   * Extracts the application name from the URL path; "default" or no path means none.
   */
  private String getApplication(String path)
    throws NamingException
  {
    StringTokenizer st = new StringTokenizer(path, "/");

    if (! st.hasMoreTokens())
    {
      return null;
    }

    // Example: "/a/b/" yields two tokens and is rejected, while "/" yields none and returns null
    // above.
    if (st.countTokens() > 1)
    {
      throw new NamingException("Illegal ormi tunneling location: " + "format is ormi:http[s]://host[:port]/[app-name]");
    }

    String token = st.nextToken();

    // The name "default" is treated the same as no application.
    if (token.equals("default"))
    {
      return null;
    }

    return token;
  }

  protected int getDefaultPort()
  {
    // Throws unconditionally, because a tunnelled location takes its port from the URL.
    throw new RuntimeException("Should never ask for default port for a tunneling location");
  }

  /**
   * Overriding transport getter.
   */
  protected ClientRmiTransport getTransport()
    throws UnknownHostException, MalformedURLException
  {
    return ClientRmiTransport.createTunnelledTransport(m_url);
  }
}
