package com.dorbevel.server.jms;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * The serializable connect details every connection factory carries: where the JMS server listens
 * (address and port, or an HTTP tunnel with its key and trust stores), the provider, the default
 * user and password, and the client ID preset on each connection the factory makes.
 */
public abstract class
ConnectInfo
implements Serializable
{
  /**
   * Package-private, so only subclasses in this package can be built. Values are stored as given,
   * without checks.
   */
  ConnectInfo(InetAddress addr, int port, String tunnel,
              String keystore, String keystorePassword,
              String truststore, String truststorePassword,
              String provider,
              String user, String pass,
              String clientID)
  {
    m_addr = addr;
    m_port = port;
    m_tunnel = tunnel;
    m_keystore = keystore;
    m_keystorePassword = keystorePassword;
    m_truststore = truststore;
    m_truststorePassword = truststorePassword;
    m_provider = provider;
    m_user = user;
    m_pass = pass;
    m_clientID = clientID;
  }

  public final InetAddress
  getAddr()
  {
    return m_addr;
  }

  public final int
  getPort()
  {
    return m_port;
  }

  public final String
  getTunnel()
  {
    return m_tunnel;
  }

  /**
   * The store and password getters are package-private: only this package reads them.
   */
  final String
  getKeystore()
  {
    return m_keystore;
  }

  final String
  getKeystorePassword()
  {
    return m_keystorePassword;
  }

  final String
  getTruststore()
  {
    return m_truststore;
  }

  final String
  getTruststorePassword()
  {
    return m_truststorePassword;
  }

  public final String
  getProvider()
  {
    return m_provider;
  }

  public final String
  getUser()
  {
    return m_user;
  }

  final String
  getPass()
  {
    return m_pass;
  }

  public final String
  getClientID()
  {
    return m_clientID;
  }

  /**
   * The proxy of the JVM the factory is used in, not of the one that made it.
   */
  final JMSServerProxy
  getProxy()
  {
    // Looked up on every call and held in no field, so nothing of the proxy is serialized.
    return JMSServerProxy.getProxy();
  }

  private final InetAddress m_addr;
  private final int m_port;
  private final String m_tunnel;
  private final String m_keystore;
  private final String m_keystorePassword;
  private final String m_truststore;
  private final String m_truststorePassword;
  private final String m_provider;
  private final String m_user;
  private final String m_pass;
  private final String m_clientID;

  /**
   * Fixed so that factories already serialized can still be read. Changing it, or the fields'
   * types, breaks them.
   */
  static final long serialVersionUID = -3101564306842158353L;
}
