/*
 * Builds queue connections from the address, port, tunnel, key and trust store settings, provider
 * and credentials the factory was built with. The no-argument create uses the stored user and
 * password, and the two-argument form runs the construction inside getProxy().doSecureOp. Each
 * connection gets the factory's client ID and is built with isXA false, whatever the factory's own
 * flag.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class DorbevelQueueConnectionFactory 
  extends  DorbevelConnectionFactory
  implements QueueConnectionFactory
{
  // constructors
  DorbevelQueueConnectionFactory(InetAddress addr,
                              int     port,
                              String  tunnel,
                              String  keystore,
                              String  keystorePassword,
                              String  truststore,
                              String  truststorePassword,
                              String  provider,
                              String  user, 
                              String  pass,
                              String  clientID,
                              boolean isXA)
  {
    // Domain 0 ties the factory to the queue domain, matching DorbevelQueueConnection.
    super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID, isXA, 0);
  }
  
  // factory methods
  public final synchronized QueueConnection createQueueConnection() 
      throws JMSException {
    return createQueueConnection(getUser(), getPass());
  }
  public final synchronized QueueConnection 
         createQueueConnection(final String user, final String pass) 
      throws JMSException {
    QueueConnection conn = null;
    try {
      // JMSException and RuntimeException from the secure operation are rethrown as they are; any
      // other exception has its stack trace printed and its message reported as a JMS security
      // exception.
      conn = 
        (QueueConnection)
        getProxy().doSecureOp(new SecureOperation() 
                                  {public Object execute() throws Exception 
                                             {return unprivileged_createQueueConnection(user, pass);}});
    } catch (JMSException jex) {
      throw jex;
    } catch (RuntimeException rex) {
      throw rex;
    } catch (Exception ex) {
      ex.printStackTrace();
      JMSUtils.toJMSSecurityException(ex.getMessage());
    }
    return conn;
  }
  
  private QueueConnection unprivileged_createQueueConnection(String user, String pass) throws JMSException {
    return new  DorbevelQueueConnection(getAddr(), getPort(), 
                                     getTunnel(),  
                                     getKeystore(),
                                     getKeystorePassword(),
                                     getTruststore(),
                                     getTruststorePassword(),
                                     getProvider(),
                                     user, pass, 
                                     getClientID(),
                                     false);
  }
  
  static final long serialVersionUID = 5261527459160219858L;
}
