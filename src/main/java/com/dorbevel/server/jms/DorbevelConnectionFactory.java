/*
 * A serializable JMS connection factory that keeps connection settings in its ConnectInfo base
 * plus an XA flag and domain. Each createConnection call builds a new DorbevelConnection from the
 * stored address, port, tunnel, keystore, truststore, provider and client ID, running the
 * construction inside the proxy's doSecureOp. The no-argument form uses the stored user and
 * password.
 */
package com.dorbevel.server.jms;

import java.io.Serializable;
import java.net.InetAddress;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

public class
DorbevelConnectionFactory
extends ConnectInfo
implements Serializable,
           ConnectionFactory,
           JMSDomain
{
  public String
  toString()
  {
    return
      new StringBuffer().
        append(JMSUtils.pp(m_isXA, m_domain)).
        append("ConnectionFactory").
        append("[").
        append(getAddr()).
        append(",").
        append(getPort()).
        append(",").
        append(getUser()).
        append(",").
        append(getClientID()).
        append("]").
      toString();
  }

  public final synchronized javax.jms.Connection
  createConnection()
  throws JMSException
  {
    // Uses the credentials stored in ConnectInfo.
    return createConnection(getUser(), getPass());
  }

  public final synchronized javax.jms.Connection
  createConnection(String user, String pass)
  throws JMSException
  {
    javax.jms.Connection conn = null;
    try
    {
      // Connection construction runs inside the proxy's secure operation.
      conn =
        (javax.jms.Connection)getProxy().
          doSecureOp(new SecureOperation() {
                       public Object
                       execute()
                       throws Exception
                       {
                         return unprivileged_createConnection(user, pass);
                       }
                     });
    }
    catch (JMSException jex)
    {
      // JMSException and RuntimeException pass through unchanged; only other checked exceptions
      // coming out of doSecureOp reach the last catch, which turns them into a JMS security
      // exception carrying the message only.
      throw jex;
    }
    catch (RuntimeException rex)
    {
      throw rex;
    }
    catch (Exception ex)
    {
      JMSUtils.toJMSSecurityException(ex.getMessage());
    }
    return conn;
  }

  DorbevelConnectionFactory(InetAddress addr, int port, String tunnel,
                            String keystore, String keystorePassword,
                            String truststore, String truststorePassword,
                            String provider,
                            String user, String pass,
                            String clientID, boolean isXA)
  {
    // Passes domain 2 to the full constructor.
    this(addr, port, tunnel, keystore, keystorePassword,
         truststore, truststorePassword, provider,
         user, pass, clientID, isXA, 2);
  }

  DorbevelConnectionFactory(InetAddress addr, int port, String tunnel,
                            String keystore, String keystorePassword,
                            String truststore, String truststorePassword,
                            String provider,
                            String user, String pass,
                            String clientID, boolean isXA, int domain)
  {
    super(addr, port, tunnel, keystore, keystorePassword,
          truststore, truststorePassword, provider,
          user, pass, clientID);
    m_isXA = isXA;
    m_domain = domain;
  }

  public final synchronized boolean
  isXA()
  {
    return m_isXA;
  }

  public final synchronized int
  getDomain()
  {
    return m_domain;
  }

  private Connection
  unprivileged_createConnection(String user, String pass)
  throws JMSException
  {
    // Builds the connection from the ConnectInfo getters and the caller's credentials; the
    // connection constructor connects at once, so connect failures surface here.
    return
      (javax.jms.Connection)
        new DorbevelConnection(getAddr(), getPort(), getTunnel(),
                               getKeystore(), getKeystorePassword(),
                               getTruststore(), getTruststorePassword(),
                               getProvider(), user, pass, getClientID(),
                               false, 2);
  }

  private final boolean m_isXA;
  private final int m_domain;

  /**
   * Fixed so serialized factories keep a stable class identity.
   */
  static final long serialVersionUID = 2549357885827492329L;
}
