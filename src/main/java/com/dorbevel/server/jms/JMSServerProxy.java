/*
 * Holds one process-wide JMSServerProxy, which starts as a RemoteClientProxy and can be swapped by
 * code in the same package through setServer. JMSRemoteServer reaches it through its own static
 * getProxy. The abstract methods form the contract a proxy must fulfil: obtaining and verifying
 * JMSCommands servers locally or by address, shared key/value state, running SecureOperation
 * callbacks, keeping a registry of connection, session, consumer and producer statistics, and
 * checking transaction enlistment. Implementations decide what each of these does.
 */
package com.dorbevel.server.jms;

import java.net.InetAddress;

import javax.jms.JMSException;
import javax.management.j2ee.statistics.JMSConnectionStats;
import javax.management.j2ee.statistics.JMSConsumerStats;
import javax.management.j2ee.statistics.JMSEndpointStats;
import javax.management.j2ee.statistics.JMSProducerStats;
import javax.management.j2ee.statistics.JMSSessionStats;
import javax.transaction.Transaction;

public abstract class JMSServerProxy {
   /**
    * Every getProxy caller sees whichever proxy was last set here.
    */
   private static JMSServerProxy s_proxy = new RemoteClientProxy();

   /**
    * Package-private, so only classes in this package can replace the shared proxy.
    */
   static void setServer(JMSServerProxy proxy) {
      s_proxy = proxy;
   }

   static JMSServerProxy getProxy() {
      return s_proxy;
   }

   public abstract boolean getDebug();

   public abstract boolean inContainer();

   public abstract JMSCommands getJMSServer(String user, String password) throws JMSException;

   public abstract JMSCommands getJMSServer(InetAddress addr, int port, String user, String password) throws JMSException;

   public abstract void verifyJMSServer(JMSCommands server) throws JMSException;

   public abstract void setState(String key, String value, boolean flag);

   public abstract Object getState(String key);

   public abstract ConfigPropertiesController getPropertiesController();

   /**
    * The two secure-operation methods differ in signature: this one may throw a checked Exception,
    * while doSecureOpNoException declares none.
    */
   public abstract Object doSecureOp(SecureOperation op) throws Exception;

   public abstract Object doSecureOpNoException(SecureOperation op);

   public abstract JMSConnectionStats getJMSConnectionStats(String name);

   public abstract JMSSessionStats getJMSSessionStats(String name);

   public abstract JMSConsumerStats getJMSConsumerStats(String parent, String name);

   public abstract JMSProducerStats getJMSProducerStats(String parent, String name);

   public abstract void addConnection(JMSConnectionStats connection);

   public abstract void removeConnection(JMSConnectionStats connection);

   public abstract void addSession(JMSConnectionStats connection, JMSSessionStats session, boolean flag);

   public abstract void removeSession(JMSConnectionStats connection, JMSSessionStats session);

   public abstract void addEndpoint(JMSSessionStats session, JMSEndpointStats endpoint);

   public abstract void removeEndpoint(JMSSessionStats session, JMSEndpointStats endpoint);

   public abstract DummyStats createStats(String type, String name, String parent);

   public abstract void setJMSConnectionMBean(DummyStats stats, DorbevelConnection connection, long time, boolean flag, InetAddress addr, int port);

   public abstract void setJMSConnectionConsumerMBean(DummyStats stats, DorbevelConnectionConsumer consumer, DorbevelConnection connection, String destination, String name, String selector, int maxMessages);

   public abstract Transaction getEnlistingTrans();

   public abstract boolean doEnlist(Transaction current, Transaction enlisting);
}
