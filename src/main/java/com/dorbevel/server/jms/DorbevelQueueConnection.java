/*
 * Specializes the connection for the queue domain by passing domain 0 to DorbevelConnection, the
 * value the consumer and producer print as QueueReceiver and QueueSender. The public constructor
 * fixes the client ID to null and XA to false, while the package constructor lets the caller
 * choose both. Queue sessions come from createQueueSession, which picks the session type from the
 * connection's XA flag.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;

public class DorbevelQueueConnection
  extends  DorbevelConnection
  implements QueueConnection
{
  // con/de-structors
  public DorbevelQueueConnection(InetAddress addr,
                                 int     port,
                                 String  tunnel,
                                 String  keystore,
                                 String  keystorePassword,
                                 String  truststore,
                                 String  truststorePassword,
                                 String  provider,
                                 String  user,
                                 String  pass) throws JMSException {
    // Same parameters as the package constructor, with no client ID and no XA support.
    this(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, null, false);
  }
  
  DorbevelQueueConnection(InetAddress addr,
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
     throws JMSException {
    super(addr, port, tunnel, keystore, keystorePassword, truststore, truststorePassword, provider, user, pass, clientID, isXA, 0);
  }

  // api
  public final synchronized ConnectionConsumer 
         createConnectionConsumer(Queue              q, 
                                  String             selector, 
                                  ServerSessionPool  pool, 
                                  int                maxMessages)
      throws JMSException {
    // Delegates to the generic connection consumer with the queue as destination.
    return super.createConnectionConsumer(q, selector, pool, maxMessages);
  }
  
  public final synchronized QueueSession createQueueSession(boolean transacted, 
                                                            int     ackMode) 
      throws JMSException {
    lock("createQueueSession");
    try {
      // Checked under the connection lock before any session is built.
      assertSession();
      // An XA connection builds an XA queue session and ignores the transacted and ackMode
      // arguments; otherwise both are passed to the queue session.
      return isXA() ? 
        (QueueSession)new DorbevelXAQueueSession(this) :
        (QueueSession)new DorbevelQueueSession(this, transacted, ackMode);
    } finally {
      unlock();
    }
  }
}
